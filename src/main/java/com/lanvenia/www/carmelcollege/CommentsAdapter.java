/*
 * Binds comment items to cards that show the comment text and the staff name, each with a delete
 * button. A tap stores the tapped view's context in the shared context field and opens a Yes/No
 * dialog built by AskOption. Yes runs Delete with that row's CommentId against the DeleteComment
 * SOAP operation. Delete shows a progress dialog built from the stored context, and on success
 * opens Student with FLAG_ACTIVITY_CLEAR_TOP and shows a toast; the adapter does not remove the
 * row from commentList itself.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    /**
     * Held by reference; the comments activity passes its AdapterList here.
     */
    private List<sprtComments> commentList;
    /**
     * Set only by a delete tap. Delete reads this field both when it is constructed and in
     * onPostExecute, so a Delete must be created after a tap has set it.
     */
    private Context context;

    public CommentsAdapter(List<sprtComments> commentList) {
        this.commentList = commentList;
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    // WebService Delete Comment
    private static final String SOAP_ACTION = "http://campus-portal.example/DeleteComment";
    private static final String OPERATION_NAME = "DeleteComment";
    private static final String WSDL_TARGET_NAMESPACE = "http://campus-portal.example/";
    private static final String SOAP_ADDRESS = "https://campus-portal.example/WebServices/PublicServices.asmx";

    @Override
    public void onBindViewHolder(CommentViewHolder commentViewHolder, int i) {
        // Declared final so the click listener below captures this row's item. Each bind sets a
        // new listener, which replaces the one left on a recycled holder.
        final sprtComments ci = commentList.get(i);

        commentViewHolder.vDescription.setText(ci.Comment);
        commentViewHolder.vSendby.setText(ci.StaffName);

        commentViewHolder.vDelete.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                context = v.getContext();
                // The dialog receives the comment id rather than the position, so it deletes the
                // item that was bound at tap time even if positions shift later.
                AlertDialog alertDialog = AskOption(v.getContext(), ci.CommentId);
                alertDialog.show();
            }
        });
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comments_list_card, viewGroup, false);

        return new CommentViewHolder(itemView);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        protected TextView vDescription;
        protected TextView vSendby;
        protected Button vDelete;

        public CommentViewHolder(View v) {
            super(v);
            vDescription = (TextView) v.findViewById(R.id.message);
            vSendby = (TextView) v.findViewById(R.id.messageuser);
            vDelete = (Button) v.findViewById(R.id.delete);
        }
    }

    /**
     * Builds the dialog without showing it; the caller shows it. Yes starts Delete and then
     * dismisses, while No only dismisses, so nothing is sent unless Yes is tapped.
     */
    private AlertDialog AskOption(Context context, final String id) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(context).setTitle("Delete").setMessage("Do you really want to Delete?")
                .setIcon(R.drawable.ic_delete_black_24dp).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new Delete().execute(id);
                        dialog.dismiss();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        return myQuittingDialogBox;
    }

    // Delete Async Class
    private class Delete extends AsyncTask<String, Void, Boolean> {
        /**
         * Initialized when the task object is created, which happens in the Yes handler after the
         * click handler has set context.
         */
        ProgressDialog _pgDialoge = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            _pgDialoge.setIndeterminate(true);
            // The dialog cannot be canceled, so it stays until onPostExecute dismisses it on
            // either branch.
            _pgDialoge.setCancelable(false);
            _pgDialoge.setMessage("Deleting, Please wait..");
            _pgDialoge.show();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // Send parameters or arguments if any
            request.addProperty("id", param[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            boolean result = false;

            try {
                // Call service method
                se.call(SOAP_ACTION, envelope);
                // Parse the result as Json
                String response = envelope.getResponse().toString();
                JSONArray Json = new JSONArray(response);
                if (Json != null && Json.length() > 0) {
                    // only the first entry carries the success flag
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject obj = Json.getJSONObject(i);
                        // As in the posting screen, only the exact string "true" counts as
                        // success.
                        result = obj.getString("success").equals("true");
                        break;
                    }
                } else {
                    // An empty reply array counts as a failed delete.
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                _pgDialoge.dismiss();

                Intent intent = new Intent(context, Student.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a Student activity is already in the task, the
                // activities above it are finished and Student is shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

                // The toast uses the same stored context and is shown after Student has been
                // started.
                Toast.makeText(context, "Deleted successfully", Toast.LENGTH_SHORT).show();
            } else {
                _pgDialoge.dismiss();
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
