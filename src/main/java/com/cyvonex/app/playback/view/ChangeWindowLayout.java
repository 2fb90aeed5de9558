/*
 * A sliding panel of three buttons that chooses PPT_MAIN, TEASHER_MAIN or STUDENT_MAIN for the
 * main window. currentSelect remembers the choice. A button tap reports it through
 * OnMainWindowChange with toLeft true and moves the selected highlight. changeRecovery and
 * changePPT report a change with toLeft false and leave currentSelect alone. init must run before
 * any other method, because it inflates the layout and finds the buttons.
 */
package com.cyvonex.app.playback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.view.utils.TranslationView;

public class ChangeWindowLayout extends TranslationView {
    public static final int PPT_MAIN = 0;
    public static final int TEASHER_MAIN = 1;
    public static final int STUDENT_MAIN = 2;

    /**
     * Starts at PPT_MAIN to match the ppt button being preselected in initView.
     */
    private int currentSelect = PPT_MAIN;
    private View view;
    private Context context;
    private Button teacher, ppt, student;
    private OnMainWindowChange onMainWindowChange;

    public ChangeWindowLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ChangeWindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChangeWindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void init(int width, int height) {
        view = LayoutInflater.from(context).inflate(R.layout.m_playback_change_window_layout, null);
        setContentView(view);
        // The first size is the width scaled by 285/667 with integer division: a 1334-pixel width
        // gives 1334 * 285 / 667 = 570.
        setSize(width * 285 / 667, height, width, height);
        initView();
    }

    private void initView() {
        teacher = view.findViewById(R.id.btn_change_teacher);
        ppt = view.findViewById(R.id.btn_change_ppt);
        student = view.findViewById(R.id.btn_change_student);
        teacher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                teacherMain();
            }
        });
        ppt.setSelected(true);
        ppt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pptMain();
            }
        });
        student.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                studentMain();
            }
        });

    }

    private void studentMain() {
        // Nothing happens, not even the highlight change, until a listener is set. A tap on the
        // button that is already chosen is ignored.
        if (onMainWindowChange != null && currentSelect != STUDENT_MAIN) {
            onMainWindowChange.onChange(STUDENT_MAIN, true);
            currentSelect = STUDENT_MAIN;
            teacher.setSelected(false);
            ppt.setSelected(false);
            student.setSelected(true);
        }

    }

    private void pptMain() {
        if (onMainWindowChange != null && currentSelect != PPT_MAIN) {
            onMainWindowChange.onChange(PPT_MAIN, true);
            currentSelect = PPT_MAIN;
            teacher.setSelected(false);
            student.setSelected(false);
            ppt.setSelected(true);
        }
    }

    private void teacherMain() {
        if (onMainWindowChange != null && currentSelect != TEASHER_MAIN) {
            onMainWindowChange.onChange(TEASHER_MAIN, true);
            currentSelect = TEASHER_MAIN;
            ppt.setSelected(false);
            student.setSelected(false);
            teacher.setSelected(true);
        }
    }

    /**
     * Reports the stored choice again with toLeft false so the caller can restore it. It does
     * nothing while PPT_MAIN is the stored choice.
     */
    public void changeRecovery() {
        if (onMainWindowChange != null && currentSelect != PPT_MAIN) {
            onMainWindowChange.onChange(currentSelect, false);
        }
    }

    /**
     * Asks for PPT_MAIN with toLeft false but keeps currentSelect and the highlights. A later
     * changeRecovery can therefore still report the earlier choice.
     */
    public void changePPT() {
        if (onMainWindowChange != null && currentSelect != PPT_MAIN) {
            onMainWindowChange.onChange(PPT_MAIN, false);
        }
    }

    public void setOnMainWindowChange(OnMainWindowChange onMainWindowChange) {
        this.onMainWindowChange = onMainWindowChange;
    }

    /**
     * Clears only the highlights. currentSelect keeps its value, so a tap on the previously chosen
     * button is still ignored.
     */
    public void setSelectFalse() {
        teacher.setSelected(false);
        ppt.setSelected(false);
        student.setSelected(false);
    }

    /**
     * Takes the same path as a tap on the teacher button, including the listener check and the
     * no-repeat check.
     */
    public void clickTeacher() {

        teacherMain();
    }

    public interface OnMainWindowChange {
        void onChange(int currentSelect, boolean toLeft);
    }
}
