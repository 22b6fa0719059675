/*
 * First step of the first-login profile flow. Tapping either image highlights it, dims the other
 * and sets sex to 1 for girls or 0 for boys. Next opens SetWeightActivity with the "sex" extra. A
 * result of 3 from later steps is forwarded and this activity closes. The back key is swallowed,
 * so this step can only be left through that chain.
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

public class SetSexActivity extends BaseTitleActivity implements View.OnClickListener
{
    private ImageView grils_imageVIew;
    private ImageView boy_imageVIew;
    private Button next_btn;
    private TextView grils_text1;
    private TextView grils_text2;
    private TextView boy_textView1;
    private TextView boy_textView2;
    /**
     * Starts at 1, the value the girls image sets, so pressing Next without a tap sends 1.
     */
    private int sex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sex);
        init();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.grils_imageVIew:
            // Girls texts are shown in red and the boys texts are reset, and both images are
            // swapped to match.
            grils_text1.setTextColor(this.getResources().getColor(R.color.red));
            grils_text2.setTextColor(this.getResources().getColor(R.color.text_frist_touming_red));

            boy_textView1.setTextColor(this.getResources().getColor(R.color.text_frist1));
            boy_textView2.setTextColor(this.getResources().getColor(R.color.text_frist2));
            grils_imageVIew.setBackgroundResource(R.drawable.grils_select2);
            boy_imageVIew.setBackgroundResource(R.drawable.boy_unselect1);
            // 1 marks girls; the later screens draw the girls picture for any value other than 0.
            sex = 1;
            break;
        case R.id.boy_imageVIew:
            // 0 marks boys, the value the later screens test for the boy picture.
            sex = 0;
            boy_textView1.setTextColor(this.getResources().getColor(R.color.red));
            boy_textView2.setTextColor(this.getResources().getColor(R.color.text_frist_touming_red));

            grils_text1.setTextColor(this.getResources().getColor(R.color.text_frist1));
            grils_text2.setTextColor(this.getResources().getColor(R.color.text_frist2));
            grils_imageVIew.setBackgroundResource(R.drawable.grils_unselect1);
            boy_imageVIew.setBackgroundResource(R.drawable.boy_select2);
            break;
        case R.id.next_btn:
            Intent intent = new Intent(SetSexActivity.this, SetWeightActivity.class);
            intent.putExtra("sex", sex);
            // Request code 1; the result is handled by result code alone.
            startActivityForResult(intent, 1);
            break;

        default:
            break;
        }
    }

    /**
     * Left empty without calling super, so back does nothing on this screen.
     */
    @Override
    public void onBackPressed()
    {

    }

    private void init()
    {
        // Both images and Next share this activity as their click listener, and onClick tells them
        // apart by view id.
        grils_imageVIew = (ImageView) findViewById(R.id.grils_imageVIew);
        boy_imageVIew = (ImageView) findViewById(R.id.boy_imageVIew);
        next_btn = (Button) findViewById(R.id.next_btn);
        grils_imageVIew.setOnClickListener(this);
        boy_imageVIew.setOnClickListener(this);
        next_btn.setOnClickListener(this);

        grils_text1 = (TextView) findViewById(R.id.grils_text1);
        grils_text2 = (TextView) findViewById(R.id.grils_text2);

        boy_textView1 = (TextView) findViewById(R.id.boy_textView1);
        boy_textView2 = (TextView) findViewById(R.id.boy_textView2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("liu", "resultCode  sex=" + resultCode);
        // Result 3 comes back through weight and height, so the chain closes to here.
        if (resultCode == 3)
        {
            setResult(3);
            this.finish();
        }
    }

}
