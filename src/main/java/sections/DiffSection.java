/*
 * Lets DiffUtil compare two snapshots of a list by position. Both checks use equals, so an item is
 * either kept or replaced, never reported as changed in place, and no change payload is offered.
 * Both lists must stay unchanged while DiffUtil reads them.
 */
package sections;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/** DiffUtil callback over an original and an updated list, comparing items with equals. */
public class DiffSection<T> extends DiffUtil.Callback {
    public final List<T> originalList;
    public final List<T> updatedList;

    public DiffSection(List<T> originalList, List<T> updatedList) {
        this.originalList = originalList;
        this.updatedList = updatedList;
    }

    @Override
    public int getOldListSize() {
        return originalList.size();
    }

    @Override
    public int getNewListSize() {
        return updatedList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return originalList.get(oldItemPosition).equals(updatedList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return originalList.get(oldItemPosition).equals(updatedList.get(newItemPosition));
    }
}
