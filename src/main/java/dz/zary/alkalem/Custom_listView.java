/*
 * A LinearLayout that also keeps a list, in the order added, of the children added through
 * m_addView, so selectView can clear all their backgrounds and highlight one of them.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class Custom_listView extends LinearLayout {

    private ArrayList<View> viewList = new ArrayList<>();

    public ArrayList<View> getViewList() {
        return viewList;
    }

    public Custom_listView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Custom_listView(Context context) {
        super(context, null);
    }

    public void m_addView(View v){
        addView(v);
        viewList.add(v);
    }

    public void selectView(View v){

        for (View view : viewList) {
            view.setBackground(null);
        }
        // Context.getColor exists only from API 23; older versions use the Resources call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            v.setBackgroundColor(getContext().getColor(R.color.selection_bac5));
        }
        else {
            v.setBackgroundColor(getContext().getResources().getColor(R.color.selection_bac5));
        }
    }
}
