package com.evdatec;

/**
 * LiveData content that is handled once (navigation, toasts). A Java class, so Kotlin callers can
 * read both {@code contentIfNotHandled} and {@code getContentIfNotHandled()}.
 */
public class Event<T> {

    private final T content;

    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content and marks it handled; null once it has been handled.
     */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }

    /**
     * Returns the content, even if it has already been handled.
     */
    public T peekContent() {
        return content;
    }

    public boolean getHasBeenHandled() {
        return hasBeenHandled;
    }
}
