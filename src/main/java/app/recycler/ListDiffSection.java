/*
 * DiffSection of an original and an updated list that also holds the SectionOwner it was created
 * with.
 */
package app.recycler;

import java.util.List;

import sections.DiffSection;

public class ListDiffSection extends DiffSection<Object> {

    public final MutableSection.SectionOwner owner;

    public ListDiffSection(MutableSection.SectionOwner owner, List originalList, List updatedList) {
        super(originalList, updatedList);
        this.owner = owner;
    }
}
