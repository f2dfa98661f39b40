/*
 * Binds homework records to cards and, for staff users, lets each card be deleted through the
 * DeleteHomework SOAP call. onBindViewHolder reads the "usertype" preference on every bind to
 * choose the subject label and whether the delete button is shown. A delete click stores the
 * click's Context in a field and shows a confirm dialog whose positive button starts the Delete
 * task with the record id. On success Delete reopens HomeWork with CLEAR_TOP so the list comes
 * from a new load rather than a local removal.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HomeWorkAdapter extends  RecyclerView.Adapter<HomeWorkAdapter.HomeWorkViewHolder> {
    /**
     * Held by reference; HomeWork passes in its freshly loaded list.
     */
    private List<sprtMystaffHomework> homeWorkList;
    private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";
    private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
    private static final String SOAP_ACTION = "http://school-portal.example/DeleteHomework";
    private static final String OPERATION_NAME = "DeleteHomework";
    /**
     * Set on each delete click and read by Delete for its dialog, toasts and intent, so it must be
     * assigned before a Delete is constructed.
     */
    private Context context;
    public HomeWorkAdapter(List<sprtMystaffHomework> homeWorkList) {
        this.homeWorkList = homeWorkList;
    }

    @Override
    public int getItemCount() {
        return homeWorkList.size();
    }

    @Override
    public HomeWorkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.homework_list_card, viewGroup, false);
        return new HomeWorkViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(HomeWorkViewHolder holder, int i) {
        final sprtMystaffHomework hwork = homeWorkList.get(i);
      holder._message.setText(hwork.homeWork);
        // Keeps the first ten characters, which for a yyyy-MM-dd-prefixed timestamp is the date
        // alone; a string shorter than ten characters throws StringIndexOutOfBoundsException.
        holder._date.setText(hwork.homeWorkDate.substring(0,10));
        // Staff see grade plus subject and a working delete button; other user types see only the
        // subject with the button hidden.
        if (PreferenceManager.getDefaultSharedPreferences(holder._message.getContext()).getString("usertype","").equals("staff")){
            holder._subjectName.setText(hwork.gradeName+"-"+hwork.subjectName);
            holder._delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context=v.getContext();
                    AlertDialog alertDialog=AskOption(v.getContext(),hwork.homeWorkId);
                    alertDialog.show();
                }
            });
        }else {
            holder._subjectName.setText(hwork.subjectName);
            holder._delete.setVisibility(View.GONE);

        }
    }
    /**
     * Caches the card's three text views and delete button, looked up once per inflated card.
     */
    public static class HomeWorkViewHolder extends RecyclerView.ViewHolder {
        protected TextView _subjectName,_date,_message;
        protected Button _delete;
        public HomeWorkViewHolder(View v) {
            super(v);
            _subjectName=(TextView)v.findViewById(R.id.subjectName);
            _date=(TextView)v.findViewById(R.id.date);
            _message=(TextView)v.findViewById(R.id.message);
            _delete=(Button)v.findViewById(R.id.delete);
        }
    }
    /**
     * Builds, without showing, a confirm dialog whose Delete button starts the Delete task for the
     * given homework id.
     */
    private AlertDialog AskOption(Context context, final String id)
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(context)
                .setTitle("Delete")
                .setMessage("Do you really want to Delete?")
                .setIcon(R.drawable.ic_delete_black_24dp)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new Delete().execute(id);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }
    /**
     * Calls DeleteHomework with the id and reports the outcome with a toast.
     */
    private class Delete extends AsyncTask<String,Void,Boolean>{
        /**
         * Created when the task object is built at the confirm click, so it uses the context
         * stored by the latest delete click.
         */
        ProgressDialog _pgDialoge = new ProgressDialog(context);
        @Override
        protected void onPreExecute() {
            _pgDialoge.setIndeterminate(true);
            _pgDialoge.setCancelable(false);
            _pgDialoge.setMessage("Deleting, Please wait..");
            _pgDialoge.show();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            boolean myresult=false;
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("id",param[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                String result = envelope.getResponse().toString();
                JSONArray Json=new JSONArray(result);
                if(Json!=null && Json.length()>0){
                    for(int i=0;i<Json.length();i++) {
                        // As with adding, only the first object's success string equal to true
                        // counts as success.
                        myresult = Json.getJSONObject(i).getString("success").equals("true");
                        break;
                    }
                }else{
                    myresult=false;
                }
            }catch (Exception E){
                myresult=false;
            }
            return myresult;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){

                _pgDialoge.dismiss();
                Intent intent=new Intent(context,HomeWork.class);
                // CLEAR_TOP removes any activities above an existing HomeWork in the task while
                // returning to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                Toast.makeText(context,"Deleted successfully",Toast.LENGTH_SHORT).show();
            }else {
                _pgDialoge.dismiss();
                Toast.makeText(context,"Please try again",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
