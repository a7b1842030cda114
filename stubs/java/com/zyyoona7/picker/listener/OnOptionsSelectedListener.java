// Stand-in for WheelPicker's OnOptionsSelectedListener (com.zyyoona7.picker.listener): told the
// three selected positions and the items at them (null where a column has no item).
package com.zyyoona7.picker.listener;

public interface OnOptionsSelectedListener<T> {
    void onOptionsSelected(int opt1Pos, T opt1Data, int opt2Pos, T opt2Data, int opt3Pos, T opt3Data);
}
