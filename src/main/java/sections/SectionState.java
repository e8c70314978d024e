/*
 * Both flags start false, as Java boolean fields do.
 */
package sections;

/** Per-item expansion and selection of a section. */
public class SectionState {
    public boolean expanded;
    public boolean selected;
}
