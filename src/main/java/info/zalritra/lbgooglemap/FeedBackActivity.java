/*
 * Lets the user type a message and send it as feedback by email. The send button builds a send
 * intent with the fixed recipient, a subject from resources and the typed text, then offers the
 * email apps in a chooser. When no app can handle it, a toast says so.
 */
package info.zalritra.lbgooglemap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A message field whose send opens an email to the app's feedback address.
 */
public class FeedBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText etMessage = findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // This MIME type narrows the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback));
                emailIntent.putExtra(Intent.EXTRA_TEXT, etMessage.getText().toString());
                try {
                    // The chooser throws ActivityNotFoundException when no app can take the
                    // intent, which the catch below turns into a toast.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FeedBackActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
