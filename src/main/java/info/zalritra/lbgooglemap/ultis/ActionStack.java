/*
 * An undo stack for Action objects. push runs execute before storing the action. pop removes the
 * top action, runs undo on it and returns it. On an empty stack, or when the stored entry is null,
 * pop returns null.
 */
package info.zalritra.lbgooglemap.ultis;

import java.util.Stack;

public class ActionStack extends Stack<Action> {
    @Override
    public synchronized Action pop() {
        if (size() != 0){
            Action action = super.pop();
            if (action != null){
                action.undo();
            }
            return action;
        }
        return null;
    }

    /**
     * Only push and pop are overridden, so inherited ways of adding or removing, such as add or
     * remove, skip execute and undo.
     */
    @Override
    public Action push(Action action) {
        if (action != null) {
            action.execute();
        }
        return super.push(action);
    }
}
