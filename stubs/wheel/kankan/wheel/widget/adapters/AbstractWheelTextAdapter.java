/*
 * Stand-in for android-wheel's AbstractWheelTextAdapter (kankan.wheel.widget.adapters), written
 * for this project; not the library's code. Each row is a centred TextView showing getItemText.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the rows goes straight to getItemText here, unlike android-wheel, which
		// returns null for it.
		TextView text = convertView instanceof TextView ? (TextView) convertView
				: new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.BLACK);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				context.getResources().getDisplayMetrics());
		text.setPadding(0, padding, 0, padding);
		text.setText(getItemText(index));
		return text;
	}
}
