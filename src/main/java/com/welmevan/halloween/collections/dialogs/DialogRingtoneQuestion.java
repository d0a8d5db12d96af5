/*
 * Arithmetic challenge popup used to unlock an item. onCreate shows a random sum, and every close
 * path reaches sendResult, which parses the typed answer and broadcasts "UnlockItem" with whether
 * yes was pressed and whether the answer matched. The answered flag lets onDestroy send a refusal
 * only when no button or Back has already sent a result.
 */
package com.welmevan.halloween.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

import java.util.Random;

public class DialogRingtoneQuestion extends AppCompatActivity {

    /**
     * False until a result has been sent; onDestroy checks it.
     */
    private boolean answered;
    protected TextView questionText;
    private int expectedSum = 0;

    private class AnswerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the answer button counts as approval; the no button gives false.
            DialogRingtoneQuestion.this.answered = v.getId() == R.id.answer_btn;
            DialogRingtoneQuestion question = DialogRingtoneQuestion.this;
            question.sendResult(question.answered);
        }
    }

    public DialogRingtoneQuestion() {
        this.answered = false;
    }

    /**
     * Each operand is in 0..49, so the sum is 0..98; e.g. 12 and 30 show "12 + 30 = " and store 42
     * in expectedSum.
     */
    private String generateQuestion() {
        Random random = new Random();
        int firstNumber = random.nextInt(50);
        int secondNumber = random.nextInt(50);

        expectedSum = firstNumber + secondNumber;
        RingtoneCacheUtils.logValues("questionResult = " + expectedSum);

        return String.valueOf(firstNumber).concat(" + ").concat(String.valueOf(secondNumber)).concat(" = ");
    }

    protected void sendResult(Boolean approve) {
        boolean isRightAnswer = false;
        try {
            // An empty or non-numeric entry throws NumberFormatException, which is logged and
            // leaves isCorrect false.
            if (expectedSum == Integer.parseInt(((EditText) findViewById(R.id.answer)).getText().toString())) {
                isRightAnswer = true;
            }
        } catch (Exception error) {
            RingtoneCacheUtils.logError(error);
        }
        Intent intent = new Intent("UnlockItem");
        intent.putExtra("SendFrom", DialogRingtoneQuestion.class.getSimpleName());
        // Approval and correctness travel separately, so a receiver can see a yes press with a
        // wrong answer.
        intent.putExtra("isApproved", approve);
        intent.putExtra("isCorrect", isRightAnswer);
        intent.setPackage(getPackageName());
        getApplicationContext().sendBroadcast(intent);
        // One result per dialog: onDestroy sends none after this.
        answered = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        sendResult(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        if (savedState != null) {
            savedState.clear();
        }
        super.onCreate(savedState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_question);
        setFinishOnTouchOutside(true);

        findViewById(R.id.btn_no).setOnClickListener(new AnswerClickListener());
        findViewById(R.id.answer_btn).setOnClickListener(new AnswerClickListener());
        questionText = (TextView) findViewById(R.id.question_txt);
        this.questionText.setText(generateQuestion());
    }

    @Override
    protected void onDestroy() {
        if (!this.answered) {
            sendResult(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts focus on the answer field each time the dialog comes to the front.
        if (findViewById(R.id.answer) != null) {
            findViewById(R.id.answer).requestFocus();
        }
    }
}
