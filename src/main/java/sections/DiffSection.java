package sections;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Compares an original and an updated list item by item, by equals.
 */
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
        return Objects.equals(originalList.get(oldItemPosition), updatedList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Objects.equals(originalList.get(oldItemPosition), updatedList.get(newItemPosition));
    }
}
