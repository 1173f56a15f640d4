/*
 * Signs a user in by email alone, by email and password, or by a code, and reports the outcome to
 * a listener. A progress dialog that cannot be cancelled stays up while requests run. The email
 * path gets a password from the server and chains into the password path. Each successful identity
 * call stores the returned credential and then fetches the global user; only that fetch reports
 * success. Each error callback dismisses the dialog and reports an error, passing the email where
 * the flow has one.
 */
package me.welretor.onboarding;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.VolleyError;

import java.util.Map;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.model.PasswordResponse;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class IdentityAuthenticator {
  /**
   * Shared by all flows, so a chained step reuses the dialog already showing instead of opening
   * another.
   */
  private ProgressDialog mDialog;
  private AuthenticatorListener mAuthenticatorListener;
  private Context mContext;
  private IdentityCredentialStore mIdentityCredentialStore;

  public IdentityAuthenticator(Activity pActivity, AuthenticatorListener pListener) {
    mContext = pActivity;
    mAuthenticatorListener = pListener;
    mIdentityCredentialStore = new SharedPrefIdentityCrendentialStore(mContext);
  }

  public void authenticateEmail(final String pEmail){
    // The dialog opens only if none is visible, so repeated or chained calls do not stack dialogs.
    if(mDialog == null || !mDialog.isShowing()){
      showDialog();
    }
    ServerApi.authenticateEmail(pEmail, new NetworkRequestCallBack<PasswordResponse>() {
      @Override
      protected void handleServerError(ResponseException pException) {
        dismissDialog();
        if(mAuthenticatorListener != null){
          mAuthenticatorListener.onAuthenticationError(pEmail, pException);
        }
      }
      @Override
      protected void handleResponse(ApiResponse<PasswordResponse> pResponse) {
        // Success here leaves the dialog up; authenticateIdentity finds it still showing and
        // carries on with it.
        authenticateIdentity(pEmail, pResponse.getValue().getPassword());
      }
    });
  }

  public void authenticateIdentity(String pEmail, String pPassword) {
    if(mDialog == null || !mDialog.isShowing()){
      showDialog();
    }
    // The anonymous callback can only capture a final local, so the parameter is copied here.
    final String email = pEmail;
    ServerApi.authenticateIdentity(pEmail, pPassword, new IdentityRequestCallback<IdentityCredential>() {
      @Override
      public void onErrorResponse(VolleyError pError){
        dismissDialog();
        super.onErrorResponse(pError);		

        if(mAuthenticatorListener != null){
          // Stays 0 when no HTTP response arrived; otherwise it starts as the status code.
          // Example: a 400 whose body has error invalid_grant and description "Code expired" ends
          // as 2501. An invalid_grant whose description names none of the keywords ends as 0, not
          // 400.
          int errorCode = 0;

          if(pError.networkResponse != null){
            errorCode = pError.networkResponse.statusCode;

            Map<String,String> errorMap = Utils.deserializeJsonToMap(pError.networkResponse.data);
            String error = errorMap.get("error");
            if("invalid_grant".equalsIgnoreCase(error)){
              String errorDescription = errorMap.get("error_description");
              errorCode = parseErrorType(errorDescription);
            }
          }

          mAuthenticatorListener.onAuthenticationError(email, new ResponseException(pError.getMessage(), errorCode));
        }
      }

      @Override
      public void onResponse(IdentityCredential pResponse) {
        super.onResponse(pResponse);
        if(pResponse == null){
          // A null credential goes through the same error path, so the dialog is dismissed and the
          // listener is told.
          onErrorResponse(new ResponseException("identity response is null"));
        }else{
          handleAuthenticateSuccess(pResponse, email);
        }
      }
    });
  }

  public void authenticateCode(String pCode, String pRedirectUrl) {
    if(mDialog == null || !mDialog.isShowing()){
      showDialog();
    }
    ServerApi.authenticateIdentityCode(pCode, pRedirectUrl, new IdentityRequestCallback<IdentityCredential>() {
      @Override
      public void onErrorResponse(VolleyError pError){
        dismissDialog();
        super.onErrorResponse(pError);		

        if(mAuthenticatorListener != null){
          int errorCode = 0;

          if(pError.networkResponse != null){
            errorCode = pError.networkResponse.statusCode;

            Map<String,String> errorMap = Utils.deserializeJsonToMap(pError.networkResponse.data);
            String error = errorMap.get("error");
            if("invalid_grant".equalsIgnoreCase(error)){
              String errorDescription = errorMap.get("error_description");
              errorCode = parseErrorType(errorDescription);
            }
          }

          // Code logins have no email, so the listener receives null.
          mAuthenticatorListener.onAuthenticationError(null, new ResponseException(pError.getMessage(), errorCode));
        }
      }

      @Override
      public void onResponse(IdentityCredential pResponse) {
        super.onResponse(pResponse);
        if(pResponse == null){
          onErrorResponse(new ResponseException("identity response is null"));
        }else{
          handleAuthenticateSuccess(pResponse, null);
        }
      }
    });
  }

  /**
   * Same flow as authenticateCode, but against the magic-link endpoint and with a client
   * identifier instead of a redirect URL.
   */
  public void authenticateMagicLinkCode(String pCode, String pClientIdentifier) {
    if(mDialog == null || !mDialog.isShowing()){
      showDialog();
    }
    ServerApi.authenticateMagicLinkCode(pCode, pClientIdentifier, new IdentityRequestCallback<IdentityCredential>() {
      @Override
      public void onErrorResponse(VolleyError pError){
        dismissDialog();
        super.onErrorResponse(pError);

        if(mAuthenticatorListener != null){
          int errorCode = 0;

          if(pError.networkResponse != null){
            errorCode = pError.networkResponse.statusCode;

            Map<String,String> errorMap = Utils.deserializeJsonToMap(pError.networkResponse.data);
            String error = errorMap.get("error");
            if("invalid_grant".equalsIgnoreCase(error)){
              String errorDescription = errorMap.get("error_description");
              errorCode = parseErrorType(errorDescription);
            }
          }

          mAuthenticatorListener.onAuthenticationError(null, new ResponseException(pError.getMessage(), errorCode));
        }
      }

      @Override
      public void onResponse(IdentityCredential pResponse) {
        super.onResponse(pResponse);
        if(pResponse == null){
          onErrorResponse(new ResponseException("identity response is null"));
        }else{
          handleAuthenticateSuccess(pResponse, null);
        }
      }
    });
  }

  /**
   * Callbacks still in flight after this still dismiss the dialog, but they skip the listener
   * because each one checks it for null.
   */
  public void clean(){
    mContext = null;
    mAuthenticatorListener = null;
    dismissDialog();
  }

  private void handleAuthenticateSuccess(IdentityCredential pCredential, String pEmail){
    // The credential is stored before the user fetch and stays stored if that fetch fails.
    mIdentityCredentialStore.store(pCredential); 
    getGlobalUser(pEmail);
  }

  private void getGlobalUser(final String pEmail){
    ServerApi.getGlobalUser(new NetworkRequestCallBack<GlobalUser>() {
      @Override
      protected void handleServerError(ResponseException pException) {
        dismissDialog();
        super.handleServerError(pException);

        if(mAuthenticatorListener != null){
          mAuthenticatorListener.onAuthenticationError(pEmail, pException);
        }
      }

      @Override
      protected void handleResponse(ApiResponse<GlobalUser> pResponse) {
        // This is the only place where a sign-in ends in success.
        dismissDialog();
        if(mAuthenticatorListener != null){
          mAuthenticatorListener.onAuthenticationSuccess(pResponse.getValue());
        }
      }
    });		
  }

  private void showDialog(){
    // Reads mContext, so it must run before clean() clears it.
    mDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.login_logging_in),false);
    // Neither the back key nor a touch outside can close it; only dismissDialog does.
    mDialog.setCancelable(false);
    mDialog.setCanceledOnTouchOutside(false);
  }

  private void dismissDialog(){
    if(mDialog != null){
      // Any exception from dismiss is logged and swallowed, so the caller goes on to notify the
      // listener.
      try{
        mDialog.dismiss();
      }catch(Exception e){
        DDLog.d(this.getClass().getName(), "Error dismissing dialog!", e);
      }
    }
  }

  // Maps the server's error description to an authentication error code (0 when unknown)
  private int parseErrorType(String pErrorDescription){
    int errorType = 0;
    // Checks run in this order, so a description containing both "locked" and "expired" yields
    // 2502. Matching ignores case, and a null description matches none of them.
    if(StringUtils.containsIgnoreCase(pErrorDescription, "locked")){
      errorType = 2502;
    }else if(StringUtils.containsIgnoreCase(pErrorDescription, "expired")){
      errorType = 2501;
    }else if(StringUtils.containsIgnoreCase(pErrorDescription, "invalid")){
      errorType = 2500;
    }
    return errorType;
  }

  /**
   * onAuthenticationError receives a null email for code and magic-link logins.
   */
  public interface AuthenticatorListener{
    public void onAuthenticationSuccess(GlobalUser pUser);
    public void onAuthenticationError(String pEmail, ResponseException pException);
  }
}
