/*
 * Lets the user pick one entry from a list of names passed in the launching intent and returns it
 * to the caller. getExras reads the title, the string array and a kind code. setListener shows the
 * array through ServiceAdapter, and a row tap puts the chosen string into mIntent as "servicename"
 * and finishes with RESULT_OK. No server requests are made, so the data callbacks are empty.
 */
package net.belrirel.expert;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.expert.adapter.ServiceAdapter;
import net.belrirel.model.BaseResult;

public class EServiceKindActivity extends BaseActivity {
    private Button left;
    private Button right;
    private TextView title;
    private ListView mListView;
    private String[] arrays;
    private String contentname;
    private String name;
    private String kind;
    private ServiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.e_activity_servicecontent);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mListView = (ListView) findViewById(R.id.e_listview);
    }

    @Override
    protected void getExras() {
        contentname = mIntent.getStringExtra("contentname");
        // The "value" array must be supplied, because it backs both the adapter and the index
        // lookup in the click handler.
        arrays = mIntent.getStringArrayExtra("value");
        kind = mIntent.getStringExtra("kind");
    }

    @Override
    protected void setListener() {
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(contentname);
        right.setVisibility(View.INVISIBLE);
        adapter = new ServiceAdapter(mContext, arrays, kind);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position picks the entry at the same index of arrays. The result goes
                // into the same intent the extras were read from, so those extras travel back to
                // the caller as well.
                name = arrays[position];
                mIntent.putExtra("servicename", name);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {

    }

    @Override
    protected void callAfterDataBack(int TaskID) {

    }

    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {

    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }
}
