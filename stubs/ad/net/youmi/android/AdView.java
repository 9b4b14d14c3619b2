// Stand-in for the youmi ad SDK's ad bar: a plain, empty view in place of the ads it would show.
package net.youmi.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}
}
