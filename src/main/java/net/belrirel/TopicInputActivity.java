package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.belrirel.model.BaseResult;

public class TopicInputActivity extends BaseActivity
{
	private EditText mEditText;
	private TextView title;
	private Button left;
	private Button right;
	private int requestCode;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.m_activity_setinfoinput);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack()
	{
		return false;
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	@Override
	protected void findView()
	{
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mEditText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void getExras()
	{
		name = mIntent.getStringExtra("name");
		requestCode = mIntent.getIntExtra("requestCode", 0);
		log_i("requestCode=" + requestCode);
	}

	@Override
	protected void setListener()
	{
		title.setText(name);
		left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		right.setText(R.string.ok);
		right.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String backdata = mEditText.getText().toString();
				mIntent.putExtra("backdata", backdata);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID)
	{

	}

	@Override
	protected void callAfterDataBack(int taskID)
	{

	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result)
	{

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result)
	{

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result)
	{

	}
}
