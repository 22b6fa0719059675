/*
 * Third step of the first-login profile flow. It receives sex and weight, lets the user pick a
 * height from 40 to 250 on a vertical picker, and passes all three on to SetYoungActivity. When
 * that step returns result 3, this activity forwards 3 and closes too, so the whole chain unwinds;
 * the last button returns 0 and goes back one step only.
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

public class SetHeightActivity extends BaseTitleActivity implements View.OnClickListener
{
    private PickerView pickerView;
    private TextView heighTextView;
    private Button lastButton;
    private Button nextButton;
    private ImageView imageView;
    ArrayList<String> data = new ArrayList<String>();
    private int weight;
    private int sex;
    /**
     * The default of 170 is shown before any change, and it matches picker index 130.
     */
    private int height = 170;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_height);
        sex = getIntent().getIntExtra("sex", 0);
        weight = getIntent().getIntExtra("weight", 50);
        init();

        // This builds 211 entries, "40" to "250", so index i holds the value 40+i.
        for (int i = 40; i <= 250; i++)
        {
            data.add(i + "");
        }
        // Index 130 selects "170", so the picker, the text and the field agree before the user
        // scrolls.
        pickerView.setData(data, 130);
        pickerView.setIshorizontal(false);
        pickerView.setOnChangeListener(new PickerView.onChangeListener()
        {

            @Override
            public void onChange(String string)
            {
                heighTextView.setText(string);
                // The picker strings all come from data, so they always parse as whole numbers.
                height = Integer.parseInt(string.trim());
            }
        });

    }

    private void init()
    {
        pickerView = (PickerView) findViewById(R.id.pickerView);
        heighTextView = (TextView) findViewById(R.id.height_tv);
        heighTextView.setText(height + "");
        lastButton = (Button) findViewById(R.id.last_btn);
        nextButton = (Button) findViewById(R.id.next_btn);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.imageView_tupian);

        // Here 0 shows the boy image and any other value shows the girls image; the extra defaults
        // to 0.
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
            // Result 0 is not 3, so the weight screen stays open.
            setResult(0);
            this.finish();
            break;
        case R.id.next_btn:
            Intent intent = new Intent(SetHeightActivity.this, SetYoungActivity.class);
            intent.putExtra("weight", weight);
            intent.putExtra("sex", sex);
            intent.putExtra("height", height);
            // onActivityResult checks only the result code, not this request code.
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
        Log.d("liu", "resultCode  h=" + resultCode);
        // Result 3 from later steps is passed up and this screen closes.
        if (resultCode == 3)
        {
            setResult(3);
            this.finish();
        }
    }
}
