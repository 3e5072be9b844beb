/*
 * A single no-argument method: one piece of work handed to a runner.
 */
package common.photo.editor.support.action;

/**
 * An action handed to ActivityHelper.runAction.
 */
public interface ActionCallback {
    void onAction();
}
