/*
 * Defines what a statistics screen must accept from a Moxy presenter: a User, ready-formatted
 * counts, an average age and gender percentages. Every method uses AddToEndSingleStrategy, so only
 * the latest call to each method is kept and replayed when a view reattaches.
 */
package com.daldenia.impact.ui.screens.main.statistics

import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseView

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

interface StatisticsView : BaseView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setUser(user : User)
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setCountOfNewFollowers(count : String)
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setCountOfUnFollow(count : String)
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setAverageAge(averageAge : String)
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setCountOfPeopleImpacted(count : String)
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setCountOfImpactSent(count : String)
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setCountOfImpactReceived(count : String)
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setGenderPercent(men : String, women : String)
    /**
     * Unlike the other count setters, this takes a raw Int, so any formatting is left to the
     * implementing view.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setFollowers(count : Int)
}
