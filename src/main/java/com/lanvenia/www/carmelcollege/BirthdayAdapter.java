/*
 * Lists birthday entries (photo, date, name) and lets the user send a wish through the SOAP
 * SendBirthdayWish operation. Tapping an item opens a dialog with a message box. Its Send button
 * rejects an empty message; otherwise it starts a SendWish task with the entry's userId and
 * userType, the message, and the username stored in shared preferences. SendWish shows a
 * non-cancelable progress dialog, calls the service and reports the outcome with a toast. The
 * dialog views and the context the task uses are adapter fields, so they belong to whichever item
 * was last tapped or bound.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BirthdayAdapter extends RecyclerView.Adapter<BirthdayAdapter.BirthdayViewHolder> {

    private static final String SOAP_ADDRESS = "https://college.example/WebServices/PublicServices.asmx";  // url
    private static final String WSDL_TARGET_NAMESPACE = "http://college.example/"; // Name space
    private static final String OPERATION_NAME = "SendBirthdayWish"; // Method name
    private static final String SOAP_ACTION = "http://college.example/SendBirthdayWish"; //Action


    private List<sprtbirthday> BirthdayList;
    ProgressDialog _pgDialoge;
    EditText nameBox;
    TextView nameboxtitle;
    /**
     * Overwritten on every bind from the item view; SendWish builds its progress dialog and toasts
     * from it.
     */
    Context context;

    public BirthdayAdapter(List<sprtbirthday> BirthdayList) {
        this.BirthdayList = BirthdayList;
    }

    @Override
    public int getItemCount() {
        return BirthdayList.size();
    }

    @Override
    public BirthdayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.birthday_list_iteam, viewGroup, false);
        return new BirthdayViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BirthdayViewHolder holder, int i) {
        final sprtbirthday blist = BirthdayList.get(i);
        // fit() sizes the image to the ImageView's measured bounds, and centerCrop() fills them,
        // trimming the overflow.
        Picasso.with(holder._img.getContext()).load("http://college.example/" + blist.img).fit().centerCrop().into(holder._img);
        holder._date.setText(blist.date);
        holder._name.setText(blist.name);
        context = holder._date.getContext();

        holder._bdayiteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // New views are created on every tap, so a dialog never reuses a view that already
                // has a parent from an earlier dialog.
                nameboxtitle = new TextView(view.getContext());
                nameboxtitle.setText("Name :");
                nameboxtitle.setPadding(10, 5, 5, 5);
                nameBox = new EditText(view.getContext());
                nameBox.setHint("Enter your message");

                final AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
                dialog.setTitle("Send birthday wish to "+blist.name+"!");
                LinearLayout layout = new LinearLayout(view.getContext());
                layout.setOrientation(LinearLayout.VERTICAL);

                layout.addView(nameBox);

                // The four numbers are the left, top, right and bottom spacing around the layout
                // inside the dialog.
                dialog.setView(layout,50,10,50,5);

                // A null listener still creates the button. The real handler is attached after
                // show(), so a click with an empty message leaves the dialog open instead of
                // letting the builder close it.
                dialog.setPositiveButton("Send", null);

                final AlertDialog alertDialog = dialog.create();

                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                alertDialog.show();

                // getButton returns the button only after the dialog has been shown, so this must
                // follow show().
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String message = nameBox.getText().toString();
                        if(message.isEmpty())
                        {
                            nameBox.setError("Please enter your message");
                        }
                        else
                        {
                            nameBox.setError(null);
                            alertDialog.dismiss();
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                            // The argument order must match doInBackground: id, usertype, message,
                            // sendername. A missing username is sent as an empty string.
                            new SendWish().execute(blist.userId,blist.userType,message,sharedPreferences.getString("username", "").toString());
                        }
                    }
                });

            }
        });

    }

    //Start Async Class

    private class SendWish extends AsyncTask<String,Void,Boolean>{

        /**
         * Runs on the UI thread before the call. Cancelable false keeps the user from closing the
         * dialog; only onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            _pgDialoge = new ProgressDialog(context);
            _pgDialoge.setIndeterminate(true);
            _pgDialoge.setMessage("Sending Wish, Please wait...");
            _pgDialoge.setCancelable(false);
            _pgDialoge.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            //to call soap webservices
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE , OPERATION_NAME);

            // Property names must match the parameter names of the service operation.
            request.addProperty("id",params[0]);
            request.addProperty("usertype",params[1]);
            request.addProperty("message",params[2]);
            request.addProperty("sendername",params[3]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(SOAP_ADDRESS);

            try{
                ht.call(SOAP_ACTION, envelope);
                String response = (envelope.getResponse()).toString();
                JSONArray Json = new JSONArray(response);
                // Only the first element decides the result, because the loop returns on its first
                // pass: true when its success field is the string "true", false otherwise. An
                // empty array, a missing success key, or a network or parse error also yields
                // false.
                if(Json!=null && Json.length()>0)
                {
                    for (int i=0;i<Json.length();i++)
                    {
                        JSONObject obj = Json.getJSONObject(i);
                        if(obj.getString("success").equals("true"))
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                }
                else
                {
                    return false;
                }
            }catch (Exception e){
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Both branches dismiss the progress dialog; only the toast text differs.
            if(aBoolean)
            {
                _pgDialoge.dismiss();
                Toast.makeText(context,"Send successfully", Toast.LENGTH_SHORT).show();
            }
            else
            {
                _pgDialoge.dismiss();
                Toast.makeText(context,"Check network, Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //holder of the recyclerView item layout
    public static class BirthdayViewHolder extends RecyclerView.ViewHolder {

        protected ImageView _img;
        protected TextView _name;
        protected TextView _date;
        protected LinearLayout _bdayiteam;
        public BirthdayViewHolder(View v) {

            super(v);

            // Looked up once per holder and reused on every bind.
            _img = (ImageView) v.findViewById(R.id.img);
            _name = (TextView) v.findViewById(R.id.name);
            _date  = (TextView) v.findViewById(R.id.date);
            _bdayiteam  = (LinearLayout) v.findViewById(R.id.bdayiteam);

        }

    }
}
