/*
 * A reversible command: execute applies a change and undo reverts it.
 */
package info.zalritra.lbgooglemap.ultis;

public interface Action {
    void execute();
    void undo();
}
