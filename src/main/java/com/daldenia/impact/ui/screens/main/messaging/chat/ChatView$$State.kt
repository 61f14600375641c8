/*
 * Moxy view state for ChatView. Each method wraps its arguments in a command and lets the
 * command's strategy record it. If views are attached, it calls each view directly, then tells the
 * strategy the command was applied. Only the two progress commands use AddToEndSingleStrategy and
 * are replayed to a view that attaches later. Every other command uses SkipStrategy and is lost
 * when no view is attached.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import com.daldenia.impact.model.Chat

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

/**
 * Forwards each call to the attached views and lets each command's strategy decide whether it is
 * kept for replay.
 */
class `ChatView$$State` : MvpViewState<ChatView>(), ChatView {
    /**
     * With SkipStrategy, chats added while no view is attached never reach a view that attaches
     * later.
     */
    inner class AddChatsCommand(val chats: List<Chat>) : ViewCommand<ChatView>("addChats", SkipStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.addChats(chats)
        }
    }

    inner class SetChatsCommand(val chats: List<Chat>) : ViewCommand<ChatView>("setChats", SkipStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.setChats(chats)
        }
    }

    inner class ChangeCountRequestCommand(val count: Int) : ViewCommand<ChatView>("changeCountRequest", SkipStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.changeCountRequest(count)
        }
    }

    inner class PopFragmentCommand : ViewCommand<ChatView>("popFragment", SkipStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.popFragment()
        }
    }

    /**
     * AddToEndSingleStrategy keeps one command of each type at the end of the queue. For example,
     * show, hide, show leaves [Hide, Show], so a reattached view ends up with progress visible.
     */
    inner class ShowProgressCommand : ViewCommand<ChatView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.showProgress()
        }
    }

    inner class HideProgressCommand : ViewCommand<ChatView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.hideProgress()
        }
    }

    inner class ShowErrorCommand(val error: String) : ViewCommand<ChatView>("showError", SkipStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.showError(error)
        }
    }

    /**
     * Overload for a string resource id. It shares the "showError" tag, and its class name differs
     * only to keep it apart from the String version.
     */
    inner class ShowError1Command(val resId: Int) : ViewCommand<ChatView>("showError", SkipStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.showError(resId)
        }
    }

    override fun addChats(chats: List<Chat>) {
        val command = AddChatsCommand(chats)
        // The strategy sees the command before the view check, so queued strategies record it even
        // when no view is attached.
        this.viewCommands.beforeApply(command)
        // With no views, the method returns here and afterApply is never called for this command.
        if (this.hasNotView()) return
        // Every attached view receives the same call in turn.
        this.views.forEach {
            it.addChats(chats)
        }
        // The strategy is notified only after all views have handled the call.
        this.viewCommands.afterApply(command)
    }

    override fun setChats(chats: List<Chat>) {
        val command = SetChatsCommand(chats)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.setChats(chats)
        }
        this.viewCommands.afterApply(command)
    }

    override fun changeCountRequest(count: Int) {
        val command = ChangeCountRequestCommand(count)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.changeCountRequest(count)
        }
        this.viewCommands.afterApply(command)
    }

    override fun popFragment() {
        val command = PopFragmentCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.popFragment()
        }
        this.viewCommands.afterApply(command)
    }

    override fun showProgress() {
        // The command goes through the same path as the others, but its strategy queues it, so it
        // survives detachment.
        val command = ShowProgressCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.showProgress()
        }
        this.viewCommands.afterApply(command)
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.hideProgress()
        }
        this.viewCommands.afterApply(command)
    }

    override fun showError(error: String) {
        val command = ShowErrorCommand(error)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.showError(error)
        }
        this.viewCommands.afterApply(command)
    }

    override fun showError(resId: Int) {
        // The same flow as the String overload, using the Int command so replay calls the right
        // showError.
        val command = ShowError1Command(resId)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.showError(resId)
        }
        this.viewCommands.afterApply(command)
    }
}
