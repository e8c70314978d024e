/*
 * Returns real position data for indexes inside the list and builds extrapolated data for indexes
 * past either end, so callers can ask for neighbours that do not exist.
 */
package indicator.pager;

import android.annotation.TargetApi;

import java.util.List;

@TargetApi(11)
public class PositionDataHelper {
    // Returns the data at index, or extrapolates it from the nearest end of the list when out of range.
    public static wi.a_2 getPositionData(List<wi.a_2> positionDataList, int index) {
        // Needs at least one entry: with an empty list every index is out of range and the get
        // below throws.
        if (index < 0 || index > positionDataList.size() - 1) {
            wi.a_2 result = new wi.a_2();
            int position;
            int lastItemDataIndex;
            if (index < 0) {
                position = index;
                lastItemDataIndex = 0;
            } else {
                // With 4 entries and index 5, position is 2 and the base is entry 3, so a, c, e
                // and g move by 2 × b() while b, d, f and h are copied; index -2 instead shifts
                // from entry 0 by -2 × b().
                position = index - positionDataList.size() + 1;
                lastItemDataIndex = positionDataList.size() - 1;
            }
            wi.a_2 lastItemData = positionDataList.get(lastItemDataIndex);
            result.a = lastItemData.b() * position + lastItemData.a;
            result.b = lastItemData.b;
            result.c = lastItemData.b() * position + lastItemData.c;
            result.d = lastItemData.d;
            result.e = lastItemData.b() * position + lastItemData.e;
            result.f = lastItemData.f;
            result.g = lastItemData.b() * position + lastItemData.g;
            result.h = lastItemData.h;
            return result;
        }
        return positionDataList.get(index);
    }
}
