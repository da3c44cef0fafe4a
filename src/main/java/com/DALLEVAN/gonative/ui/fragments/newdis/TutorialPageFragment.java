/*
 * Shows one page of a five-page tutorial. newInstance stores the page index in the fragment
 * arguments, onCreate reads it back along with the arrayInfo strings, and attachFragmentViews uses
 * that index to pick the caption and the background drawable. attachFragmentViews depends on
 * onCreate having run first. Captions are shown upper-cased in a bold custom typeface. Only the
 * page with index 4 reveals the bottom caption.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.utils.newdis.CustomTypefaceSpan;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;

public class TutorialPageFragment extends BaseFragment {

    /**
     * Bundle key used by newInstance to store the page index and by onCreate to read it back.
     */
    private static final String ARGUMENT_PAGE_NUMBER = "argument_page_number";
    private int pageNumber;
    private String[] mTexts;
    /**
     * Indexed by page number, so a valid page is 0 to 4, and arrayInfo must have at least as many
     * entries.
     */
    public static final int[] ids = { R.drawable.img_info_one, R.drawable.img_info_two,
            R.drawable.img_info_three, R.drawable.img_info_four, R.drawable.img_info_five };

    public static TutorialPageFragment newInstance(int page) {
        TutorialPageFragment pageFragment = new TutorialPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled by newInstance, so the fragment must be created through it.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        mTexts = getActivity().getResources().getStringArray(R.array.arrayInfo);
    }


    @Override
    protected int getContentView() {
        return R.layout.item_zero_image;
    }

    @Override
    protected void attachFragmentViews(View v) {

        FrameLayout imageMain =(FrameLayout) v.findViewById(R.id.ImgBg_ZeroPageFragment);
        TextView tvTop =(TextView) v.findViewById(R.id.text_viewv_info);

        String text = mTexts[pageNumber];
        Spannable textLabelTop = new SpannableString(text.toUpperCase());
        // SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end of the span take on the typeface
        // as well.
        textLabelTop.setSpan(new CustomTypefaceSpan("",TypefaceFactory.getInstanceFactory()
                .getCaviarDreamsBoldTypeface()), 0, text.length(), Spanned
                .SPAN_EXCLUSIVE_INCLUSIVE);
        tvTop.setText(textLabelTop);
        imageMain.setBackgroundResource(ids[pageNumber]);

        TextView tvBottom =(TextView) v.findViewById(R.id.text_info_bottom);
        // the last tutorial page also shows the bottom caption
        if(pageNumber==4){

            tvBottom.setVisibility(View.VISIBLE);
            String textBottom = tvBottom.getText().toString();
            Spannable textLabelBot = new SpannableString(textBottom.toUpperCase());
            textLabelBot.setSpan(new CustomTypefaceSpan("",TypefaceFactory.getInstanceFactory()
                    .getCaviarDreamsBoldTypeface()), 0, textBottom.length(), Spanned
                    .SPAN_EXCLUSIVE_INCLUSIVE);
            tvBottom.setText(textLabelBot);
        }
        else{
            // INVISIBLE rather than GONE keeps the caption's space in the layout, so the other
            // pages keep the same layout as the last one.
            tvBottom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initFragmentViews() {

    }
}
