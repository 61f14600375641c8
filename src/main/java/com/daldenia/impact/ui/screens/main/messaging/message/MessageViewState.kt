/*
 * Implements MessageView as a Moxy view state that stands between the presenter and any attached
 * views. Each method wraps its arguments in a command, gives it to the command queue via
 * beforeApply, forwards the call to every attached view, and then calls afterApply. The strategy
 * tied to each command decides what gets replayed. Skip commands are never stored, so a call made
 * while no view is attached is lost. showProgress and hideProgress use AddToEndSingleStrategy,
 * which keeps only the latest command of the same type queued, for replay when a view attaches.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import com.daldenia.impact.model.Message

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

class `MessageView$$State` : MvpViewState<MessageView>(), MessageView {
    inner class PopFragmentCommand : ViewCommand<MessageView>("popFragment", SkipStrategy::class.java) {
        override fun apply(view: MessageView) {
            view.popFragment()
        }
    }

    /**
     * Holds the caller's list reference, so it reflects later changes to the presenter's list.
     */
    inner class AddChatsCommand(val chats: List<Message>) : ViewCommand<MessageView>("addChats", SkipStrategy::class.java) {
        override fun apply(view: MessageView) {
            view.addChats(chats)
        }
    }

    inner class SetChatsCommand(val chats: List<Message>) : ViewCommand<MessageView>("setChats", SkipStrategy::class.java) {
        override fun apply(view: MessageView) {
            view.setChats(chats)
        }
    }

    /**
     * Stays queued, so a view that attaches after the call still shows progress.
     */
    inner class ShowProgressCommand : ViewCommand<MessageView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MessageView) {
            view.showProgress()
        }
    }

    inner class HideProgressCommand : ViewCommand<MessageView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MessageView) {
            view.hideProgress()
        }
    }

    inner class ShowErrorCommand(val error: String) : ViewCommand<MessageView>("showError", SkipStrategy::class.java) {
        override fun apply(view: MessageView) {
            view.showError(error)
        }
    }

    /**
     * Takes a resource id for the Int overload of showError. It shares the "showError" tag with
     * the String form and is likewise skipped rather than stored.
     */
    inner class ShowError1Command(val resId: Int) : ViewCommand<MessageView>("showError", SkipStrategy::class.java) {
        override fun apply(view: MessageView) {
            view.showError(resId)
        }
    }

    override fun popFragment() {
        val command = PopFragmentCommand()
        // beforeApply runs before the view check, so the strategy sees every command even when no
        // view is attached. In that case the method returns early and afterApply is never called.
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.popFragment()
        }
        this.viewCommands.afterApply(command)
    }

    override fun addChats(chats: List<Message>) {
        val command = AddChatsCommand(chats)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.addChats(chats)
        }
        this.viewCommands.afterApply(command)
    }

    override fun setChats(chats: List<Message>) {
        val command = SetChatsCommand(chats)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.setChats(chats)
        }
        this.viewCommands.afterApply(command)
    }

    /**
     * If no view is attached, beforeApply has already queued this command, and it will be applied
     * when a view attaches.
     */
    override fun showProgress() {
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
        val command = ShowError1Command(resId)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        this.views.forEach {
            it.showError(resId)
        }
        this.viewCommands.afterApply(command)
    }
}
