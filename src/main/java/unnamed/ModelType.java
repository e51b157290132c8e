/*
 * The three model kinds; ModelWriter uses each constant's name as the file name.
 */
package unnamed;

public enum ModelType {
    RECT, LMK, ACTION
}
