package galvadex.custom.textview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An EditText with a small label above it that shows the field's hint once the field has text.
 * The EditText is built from this view's own XML attributes, so android:hint, android:inputType,
 * android:text, android:imeOptions, android:maxLines and the like apply to it.
 */
public class FloatLabel extends LinearLayout {

	private final EditText mEditText;
	private final TextView mLabel;

	public FloatLabel(Context context) {
		this(context, null);
	}

	public FloatLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mEditText = new EditText(context, attrs);
		// The id and visibility in the attributes belong to this view, not to the inner field.
		mEditText.setId(NO_ID);
		mEditText.setVisibility(VISIBLE);
		mLabel = new TextView(context);
		// The hint is read once here; a hint set later does not reach the label.
		mLabel.setText(mEditText.getHint());
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// Takes the field's text colour as it is at construction.
		mLabel.setTextColor(mEditText.getCurrentTextColor());
		addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				updateLabel();
			}
		});
		// Sets the starting state for text given in XML, which was set before the watcher was
		// added.
		updateLabel();
	}

	public EditText getEditText() {
		return mEditText;
	}

	private void updateLabel() {
		// INVISIBLE rather than GONE keeps the label's space, so the field does not jump when the
		// first character is typed.
		mLabel.setVisibility(mEditText.length() > 0 ? VISIBLE : INVISIBLE);
	}
}
