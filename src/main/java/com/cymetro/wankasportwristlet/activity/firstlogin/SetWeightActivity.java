/*
 * Second step of the first-login profile flow. It takes sex, lets the user pick a weight from 20
 * to 200 on a horizontal picker, and passes weight and sex to SetHeightActivity. A result of 3
 * from later steps is forwarded and this activity closes; the last button returns 0 to the sex
 * screen.
 */
package com.cymetro.wankasportwristlet.activity.firstlogin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.view.PickerView;

import java.util.ArrayList;

public class SetWeightActivity extends BaseTitleActivity implements View.OnClickListener
{
    private PickerView pickerView;
    private TextView weightTextView;
    private Button lastButton;
    private Button nextButton;
    private ImageView imageView;
    ArrayList<String> data = new ArrayList<String>();
    /**
     * The default of 50 is shown before any change, and it matches picker index 30.
     */
    private int weight = 50;
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_weight);
        sex = getIntent().getIntExtra("sex", 0);
        init();
        // This builds 181 entries, "20" to "200", so index i holds the value 20+i.
        for (int i = 20; i <= 200; i++)
        {
            data.add(i + "");
        }
        // Index 30 selects "50", so the picker, the text and the field start in agreement.
        pickerView.setData(data, 30);
        // Horizontal here, while the height picker is vertical.
        pickerView.setIshorizontal(true);
        pickerView.setOnChangeListener(new PickerView.onChangeListener()
        {

            @Override
            public void onChange(String string)
            {
                weightTextView.setText(string);
                // Every picker string comes from data, so parsing cannot fail.
                weight = Integer.parseInt(string.trim());
            }
        });

    }

    private void init()
    {
        pickerView = (PickerView) findViewById(R.id.pickerView);
        weightTextView = (TextView) findViewById(R.id.weight_tv);
        weightTextView.setText(weight + "");
        lastButton = (Button) findViewById(R.id.last_btn);
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.imageView_tupian);
        // Same image rule as the height screen: 0 is boy, anything else is girls.
        if (sex == 0)
        {
            imageView.setBackgroundResource(R.drawable.boy);
        }
        else
        {
            imageView.setBackgroundResource(R.drawable.grils);
        }

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.last_btn:
            setResult(0);
            this.finish();
            break;
        case R.id.next_btn:
            // The height screen adds its own value and passes all three onward.
            Intent intent = new Intent(SetWeightActivity.this, SetHeightActivity.class);
            intent.putExtra("weight", weight);
            intent.putExtra("sex", sex);
            startActivityForResult(intent, 1);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("liu", "resultCode w=" + resultCode);
        if (resultCode == 3)
        {
            // Passes result 3 back to the sex screen so it closes as well.
            setResult(3);
            this.finish();
        }
    }

}
