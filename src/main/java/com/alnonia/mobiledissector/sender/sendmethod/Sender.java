/*
 * Sends tracking records to a fixed HTTP collector as a URL-encoded form body and reports each
 * outcome. sendRecord either reports an expired record as successfully sent without using the
 * network, or stamps its send time and posts its JSON. post counts only status 200 as success; any
 * other status or any exception goes to the failure provider, and exceptions are also passed to
 * ExceptionSender. Every collaborator is built per call from the shared context.
 */
package com.alnonia.mobiledissector.sender.sendmethod;

import android.content.Context;

import com.alnonia.mobiledissector.json.Record;
import com.alnonia.mobiledissector.util.TrackerLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

import java.net.URLEncoder;

/**
 * This class is used to send http request.
 * 
 */
public class Sender {
  private Context _context;

  public Sender(Context context) {
    _context = context;
  }

  /**
   * send http request.
   * @param json post contents
   */
  private void post(String json) {
    String url = "http://collector.example/";
    HttpPost httpRequest = new HttpPost(url);
    try {
      // The body is a form pair list, with the JSON percent-encoded as UTF-8 so that characters
      // such as & or = inside it cannot split the pair.
      StringEntity s = new StringEntity("v=1.2.0.0&json=" + URLEncoder.encode(json, "UTF-8"), "UTF-8");
      TrackerLog.d("GSTracker", json);
      httpRequest.setEntity(s);
      HttpParams httpParams = new BasicHttpParams();
      // Connect and read timeouts are both 3000 ms; a slow collector throws and is handled as a
      // failure below.
      HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
      HttpConnectionParams.setSoTimeout(httpParams, 3000);
      HttpClient httpClient = new DefaultHttpClient(httpParams);
      HttpResponse httpResponse = httpClient.execute(httpRequest);
      // Only exactly 200 counts as success; for example, 204 or a redirect status goes to
      // SendFailed.
      if (httpResponse.getStatusLine().getStatusCode() == 200) {
        SendSuccessProvider sendSuccess_p = new SendSuccessProvider(_context);
        sendSuccess_p.sendSuccess(json);
      } else {
        SendFailed(json);
      }
    } catch (Exception e) {
      // The failure is recorded before the error report, so the record reaches the failure
      // provider even if reporting throws.
      SendFailed(json);
      ExceptionSender exSender = new ExceptionSender(_context);
      exSender.handleError(e.getLocalizedMessage(), "ERROR", e, _context);
      TrackerLog.e("GSTracker", e.getMessage());
    }
  }

  /**
   * send failed.
   * @param json post contents.
   */
  private void SendFailed(String json) {
    SendFailedProvider sendFailed_p = new SendFailedProvider(_context);
    sendFailed_p.sendFailed(json);
  }

  /**
   * send record.
   * 
   * @param record Record
   */
  public void sendRecord(Record record) {
    String jsonString;

    jsonString = record.toString();
    try {
      // Expired records are reported as successful in their toString form and are never posted.
      if (record.isExpired()) {
        SendSuccessProvider sendSuccessProvider = new SendSuccessProvider(_context);
        sendSuccessProvider.sendSuccess(jsonString);
        return;
      } else {
        record.setRecordSendTime();
      }
    } catch (JSONException e) {
      // The exception is only logged, so the method falls through and still posts the record.
      TrackerLog.e("GSTracker", e.getMessage());
    }
    // The record is serialized again after setRecordSendTime, this time with recordToJSON rather
    // than the toString form used for expired records.
    jsonString = record.recordToJSON();
    post(jsonString);
  }
}
