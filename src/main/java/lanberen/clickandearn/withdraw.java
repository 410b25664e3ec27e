/*
 * Lets the user edit the email kept in the "main" preferences, which MainActivity reads for its
 * milestone and payout writes. On save, a non-empty address that differs from the stored one is
 * appended to the Firebase Users list, then the typed text is stored and the screen closes. The
 * privacy label opens a web page.
 */
package lanberen.clickandearn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class withdraw extends AppCompatActivity {

    EditText etEmail;
    Button btnSave;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private SharedPreferences prefs;
    TextView tvPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        DatabaseReference reference= database.getReference("Users");
        etEmail=findViewById(R.id.etEmail);
        btnSave=findViewById(R.id.btnSave);
        prefs=getSharedPreferences("main",MODE_PRIVATE);
        tvPrivacy=findViewById(R.id.tvPrivacy);
        loadEmail();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check against the stored value runs before the overwrite, so saving the same
                // address again pushes no duplicate.
                if (!etEmail.getText().toString().equals("") && !etEmail.getText().toString().equals(prefs.getString("email",""))){
                    reference.push().setValue(etEmail.getText().toString());
                }
                SharedPreferences.Editor editor=prefs.edit();
                // Empty text is stored too, which makes MainActivity show its email prompt again
                // on the next tap.
                editor.putString("email",etEmail.getText().toString());
                editor.commit();
                finish();
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("https://studio.example/privacy");
                // The page opens in whatever app handles ACTION_VIEW for the link.
                Intent i = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(i);
            }
        });

    }

    private void loadEmail() {
        // Prefills the field with the current address, or leaves it empty if none is stored.
        etEmail.setText(prefs.getString("email",""));
    }
}
