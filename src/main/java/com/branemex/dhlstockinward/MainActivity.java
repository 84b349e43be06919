/*
 * Drives stock inward from a barcode: a scanned or typed code is sent to the inward API, and each
 * record the server returns is appended as a numbered row in the list. After each parsed response
 * the scanner is launched again, and its result comes back through onActivityResult into
 * SaveStock, so scanning runs as a loop until the user leaves the scanner. The barcodeLists list
 * and the sno counter are shared by the save, clear and response callbacks, which Volley delivers
 * on the main thread. getCount fills the count label once when the screen is created.
 */
package com.branemex.dhlstockinward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    EditText et_barcode;
    TextView tv_info,tv_count;
    Button btn_save,btn_clear;
    Context context;
    /**
     * Holds the array from the most recent parsed SaveStock response; it is read only inside that
     * callback.
     */
    JSONArray jsonArray;
    ListView lv_details;
    private ArrayList<BarcodeList> barcodeLists;
    private BarcodeAdapter barcodeAdapter;
    /**
     * Running serial number for rows: incremented once per returned record and reset to 0 only by
     * the clear button, so numbering continues across saves.
     */
    int sno = 0;
    /**
     * Created once in onCreate and stopped in onDestroy; both the save and count requests go
     * through it.
     */
    RequestQueue requestQueue;
    ImageButton iBbarcodescan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        et_barcode = findViewById(R.id.et_barcode);
        tv_info = findViewById(R.id.tv_info);
        btn_save = findViewById(R.id.btn_save);
        btn_clear = findViewById(R.id.btn_clear);
        lv_details = findViewById(R.id.lv_details);
        tv_count = findViewById(R.id.tv_count);
        iBbarcodescan = findViewById(R.id.iBbarcodescan);
        context = getApplicationContext();
        // The application context serves the queue, adapters and toasts, while dialogs are given
        // the activity because a dialog needs an activity window.
        requestQueue = Volley.newRequestQueue(context);

        // Sets a thread policy that permits all operations, so StrictMode reports no disk or
        // network access made on this thread.
        StrictMode.ThreadPolicy policy1 = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy1);

        barcodeLists = new ArrayList<>();

        // The count request fires at once; its result reaches tv_count asynchronously.
        getCount();

        iBbarcodescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts an external scanner app by its action string; request code 102 is what
                // onActivityResult matches to save the result.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                // SCAN_FORMATS limits decoding to the listed symbologies, given as one
                // comma-separated string.
                intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
                startActivityForResult(intent, 102);
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_barcode.setText("");
                tv_info.setText("");
                // Emptying the shared list and restarting numbering means the next saved record
                // shows as serial 1.
                barcodeLists.clear();
                sno = 0;
                // A fresh adapter over the now empty list makes the ListView drop all rows.
                barcodeAdapter=new BarcodeAdapter(context,barcodeLists);
                lv_details.setAdapter(barcodeAdapter);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the field text as it stands; no check for empty input happens before the
                // request.
                SaveStock(String.valueOf(et_barcode.getText()));
            }
        });

    }

    public  void SaveStock(String barcodeno){
        // Uri.encode percent-escapes the barcode so spaces or ampersands can't break the query
        // string, e.g. "A B&C" becomes "A%20B%26C".
        String url = "http://inventory-api.example/dhlstockinwardapi/api/inward?barcodeno="+Uri.encode(barcodeno);
        // The progress dialog stays up until either the response or the error listener dismisses
        // it.
        final SweetAlertDialog alertDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        alertDialog.setContentText("Loading");
        alertDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                alertDialog.dismissWithAnimation();
                if (response!=null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        // The body must be a JSON object holding the array key
                        // ExpEanReadDetailsDHL1; a missing key or non-JSON body throws, is caught
                        // below and toasted, and the scanner is then not relaunched.
                        jsonArray = jsonObject1.getJSONArray("ExpEanReadDetailsDHL1");

                        // An empty array shows a warning and adds no rows, yet the scanner still
                        // reopens afterwards.
                        if (jsonArray.length() == 0) {
                            SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(MainActivity.this,SweetAlertDialog.WARNING_TYPE);
                            sweetAlertDialog.setContentText("barcode details not found , data not saved");
                            sweetAlertDialog.show();

                        } else {
                            for (int i = 0; i <jsonArray.length() ; i++) {
                                    // Each element is re-parsed from its string form; getString
                                    // throws if BarcodeNO or InwardDate is absent, leaving rows
                                    // already added in this loop in the list. Example: with sno at
                                    // 3 and two records returned, the rows get serials 4 and 5 and
                                    // sno ends at 5.
                                    JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                                    String barcodeno = jsonObject.getString("BarcodeNO");
                                    String inwarddate = jsonObject.getString("InwardDate");
                                    sno=sno+1;
                                    barcodeLists.add(new BarcodeList(barcodeno,inwarddate, String.valueOf(sno)));
                            }
                            // The adapter is rebuilt over the same list so the ListView redraws
                            // with the appended rows.
                            barcodeAdapter = new BarcodeAdapter(context, barcodeLists);
                            lv_details.setAdapter(barcodeAdapter);
                        }
                        //--------------scan again function-----------
                        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                        intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
                        // Relaunching the scanner after every parsed response, found or not, turns
                        // scan and save into a continuous cycle through onActivityResult.
                        startActivityForResult(intent, 102);
                        //-------------end scan again function-----------
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A null body gives only this toast; the scanner is not relaunched.
                    Toast.makeText(context,"No Data",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                NetworkResponse networkResponse = error.networkResponse;
                // networkResponse is null when no response arrived (e.g. no connection or timeout)
                if(networkResponse != null && networkResponse.statusCode==500){
                    // Only an HTTP 500 with a body shows the server's text raw in a warning
                    // dialog; a 500 without a body shows nothing beyond closing the progress
                    // dialog.
                    if (networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        SweetAlertDialog sweetAlertDialog1= new SweetAlertDialog(MainActivity.this,SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog1.setContentText(jsonError);
                        sweetAlertDialog1.show();
                    }
                }
                else{
                    // Any other failure toasts the NetworkResponse object's text when a response
                    // arrived, or the VolleyError's text when none did.
                    Toast.makeText(context,networkResponse != null ? networkResponse.toString() : error.toString(),Toast.LENGTH_SHORT).show();
                }

                // The progress dialog is closed last on every error path.
                alertDialog.dismissWithAnimation();
            }
        });
        requestQueue.add(stringRequest);
    }
    public  void getCount(){
        // The query sends getCount with an empty value, and the whole plain-text body becomes the
        // label.
        String url = "http://inventory-api.example/dhlstockinwardapi/api/inward?getCount=";
        final SweetAlertDialog alertDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        alertDialog.setContentText("Loading");
        alertDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                alertDialog.dismissWithAnimation();
                if (response!=null) {
                    try {
                        // The response is shown verbatim, not parsed, so whatever text the server
                        // sends appears as the count.
                        tv_count.setText(response);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(context,"No Data",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                NetworkResponse networkResponse = error.networkResponse;
                // networkResponse is null when no response arrived (e.g. no connection or timeout)
                if(networkResponse != null && networkResponse.statusCode==500){
                    // Same handling as in SaveStock: a 500 body is shown in a warning dialog, and
                    // other failures fall through to the toast below.
                    if (networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        SweetAlertDialog sweetAlertDialog1= new SweetAlertDialog(MainActivity.this,SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog1.setContentText(jsonError);
                        sweetAlertDialog1.show();
                    }
                }
                else{
                    Toast.makeText(context,networkResponse != null ? networkResponse.toString() : error.toString(),Toast.LENGTH_SHORT).show();
                }

                alertDialog.dismissWithAnimation();
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads when the activity goes away.
        requestQueue.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a null intent is filtered out; resultCode is not checked, so any returned intent
        // with code 102 leads to a save.
        if (intent != null) {
            switch (requestCode) {
                case 102:
                    // If the SCAN_RESULT extra is missing, the field is emptied and an empty
                    // barcode is sent.
                    String message=intent.getStringExtra("SCAN_RESULT");
                    et_barcode.setText(message);
                    // The scanned value passes through the field first, so the save uses exactly
                    // the text on screen.
                    SaveStock(String.valueOf(et_barcode.getText()));
                    break;
                default:
                    break;
            }
        }
    }



}
