/*
 * Dialog that shows a name and a number passed to its constructor. Closing it with its button or
 * the back key dismisses it and then calls the listener's finishall.
 */
package net.belrirel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.belrirel.R;

public class MyDialog extends Dialog {
	private String name;
	private String number;
	private OnCustomDialogListener customDialogListener;

	public MyDialog(Context context, int theme,String name,String number,OnCustomDialogListener customDialogListener
			) {
		super(context, theme);
		this.name=name;
		this.number=number;
		this.customDialogListener=customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		TextView topicname=(TextView) findViewById(R.id.topicname);
		topicname.setText(name);
		TextView topicnumber=(TextView) findViewById(R.id.topicnumber);
		topicnumber.setText(number);
		Button m_button_0=(Button) findViewById(R.id.m_button_0);
		// The dialog is stored as the button's tag so the click handler can fetch and dismiss it.
		m_button_0.setTag(this);
		m_button_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dia=(Dialog) v.getTag();
				dia.dismiss();
				if(customDialogListener!=null)
					customDialogListener.finishall();
			}
		});
	}
	
	@Override
    public void onBackPressed() {
		this.dismiss();
		if(customDialogListener!=null)
			customDialogListener.finishall();
	}
	

	/**
	 * Called after the dialog is dismissed by either route; a null listener is allowed and is
	 * simply skipped.
	 */
	public interface OnCustomDialogListener {
		void finishall();
	}
}
