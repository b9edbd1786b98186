package com.cylalio.takemything.libs;

/**
 * Callback a task uses to tell its caller that it finished, with or without a result text.
 */
public interface OnTaskCompleted {
    public void onTaskCompleted();

    public void onTaskCompleted(String result);
}
