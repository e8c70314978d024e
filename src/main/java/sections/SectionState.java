package sections;

/**
 * Expansion and selection of one item of a section.
 */
public class SectionState {
    public boolean expanded = false;
    public boolean selected = false;
}
