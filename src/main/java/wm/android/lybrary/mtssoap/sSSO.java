package wm.android.lybrary.mtssoap;

import android.os.AsyncTask;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Client for the SSO SOAP service. Each blocking method builds a SOAP 1.1 request, calls url with
 * timeOut, and reports failures through eventHandler when one is set. Each Async variant runs the
 * blocking method on an AsyncTask.
 */
public class sSSO {

	public IWsdl2CodeEvents eventHandler;
	public WS_Enums.SoapProtocolVersion soapVersion;

	/// @remarks The namespace of the webservice.
	///	If corresponding WSDL was used by wsdl2code directly from TFS it uses a default namespace like "tempuri.org"
	///  If the webservice provider specified a custom namespace please use this namespace instead.
	/// 
	public String NAMESPACE = "http://tempuri.org/";

	/// @remarks URL, from WSDL file.
	///	If the webservice provider provided different webservice locations for 
	///	test and production environment please alter them here, otherwise just use wsdl url.
	///	
	public String url = "";

	/// @remarks Timeout in milliseconds. Defaults to 60000 => 60 seconds.
	///	You may adjust this as needed.
	///	
	public int timeOut = 60000;
	
	
	/// @remarks Initializes a new instance of the class.	
	///	
	public sSSO()
	{
		eventHandler = null;
	}
	
	/// @remarks Initializes a new instance of the class.
	/// @param	eventhandler		eventhandler is an IWsdl2CodeEvents object.	
	///								Set this parameter to null if you do not want to use Async behaviour.
	///
	public sSSO(IWsdl2CodeEvents eventHandler)
	{
		this.eventHandler = eventHandler;
	}
	
	/// @remarks Initializes a new instance of the class.
	/// @param	eventhandler		eventhandler is an IWsdl2CodeEvents object.	
	///								Set this parameter to null if you do not want to use Async behaviour.
	/// @param	userUrl		userUrl is a String which defines the a user-defined URL.	
	///								The URL for the webservice.	If the webservice provider specified a custom URL 
	///								please use this URL instead.
	///
	public sSSO(IWsdl2CodeEvents eventHandler, String userUrl)
	{
		this.eventHandler = eventHandler;
		url = userUrl;
	}
	
	/// @remarks Initializes a new instance of the class.
	/// @param	eventhandler		eventhandler is an IWsdl2CodeEvents object.
	/// @param	userUrl		userUrl is a String which defines a user-defined URL.	
	///								The URL for the webservice.	If the webservice provider specified a custom URL 
	///								please use this URL instead.
	/// @param	timeout		timeout is a int specified in seconds.	
	///								The default timeout is 60 seconds.
	///
	public sSSO(IWsdl2CodeEvents eventHandler, String userUrl, int timeout)
	{
		this.eventHandler = eventHandler;
		url = userUrl;
		// timeout is given in seconds. setTimeOut converts it to the milliseconds that timeOut
		// holds.
		setTimeOut(timeout);
	}
	
	/// Set the timeout for all calls, in seconds.
	public void setTimeOut(int timeout) {
		// Seconds to milliseconds, for example 30 becomes 30000. Large values overflow int.
		this.timeOut = timeout * 1000;
	}
	
	/// Set the Default URL for all calls.
	public void setUrl(String sUrl) {
		this.url = sUrl;
	}
	
	/// @remarks Checks the user authentication based on sso mobile auth mechanism
	/// @param	username		User name
	/// @param	password		Password
	/// @param	msisdn		Mobile Number
	/// @param	service		Service Name
	/// @throws Exception 
	public void CheckUserByUsernameOrMSISDNAsync(final String username, final String password, final String msisdn, final String service) throws Exception
	{
		// The async path needs a handler because every callback dereferences eventHandler without
		// a null check.
		if (eventHandler == null) {
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		} else {
			this.CheckUserByUsernameOrMSISDNAsync(username, password, msisdn, service, null);
		}
	}
	
	/// @remarks Checks the user authentication based on sso mobile auth mechanism
	/// @param	username		User name
	/// @param	password		Password
	/// @param	msisdn		Mobile Number
	/// @param	service		Service Name
	/// @param	headers		Extra headers which should passed in the header block
	public void CheckUserByUsernameOrMSISDNAsync(final String username, final String password, final String msisdn, final String service, final List<HeaderProperty> headers) throws Exception
	{
		// onPreExecute and onPostExecute run on the main thread, and doInBackground runs the
		// network call on a worker thread. Wsdl2CodeFinishedWithException is therefore raised on
		// the worker thread, before Wsdl2CodeEndedRequest.
		AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>(){
			
			protected void onPreExecute () {
				eventHandler.Wsdl2CodeStartedRequest();
			};

			@Override
			protected String doInBackground(Void... params) {
				return CheckUserByUsernameOrMSISDN( username,  password,  msisdn,  service, headers);
			}

			@Override
			protected void onPostExecute(String result) {
				eventHandler.Wsdl2CodeEndedRequest();
				// The blocking call returns "" rather than null on a fault or exception.
				// Wsdl2CodeFinished is therefore still called after
				// Wsdl2CodeFinishedWithException.
				if (result != null)
					eventHandler.Wsdl2CodeFinished("CheckUserByUsernameOrMSISDN", result);
			}
		};
		task.execute();
	}
	
	/// @remarks Checks the user authentication based on sso mobile auth mechanism
	/// @param	username		User name
	/// @param	password		Password
	/// @param	msisdn		Mobile Number
	/// @param	service		Service Name
	/// @return String
	public String  CheckUserByUsernameOrMSISDN(String username, String password, String msisdn, String service )
	{
		return CheckUserByUsernameOrMSISDN( username,  password,  msisdn,  service, null);
	}
	
	/// @remarks Checks the user authentication based on sso mobile auth mechanism
	/// @param	username		User name
	/// @param	password		Password
	/// @param	msisdn		Mobile Number
	/// @param	service		Service Name
	/// @param	headers		Extra headers which should passed in the header block
	/// @return String
	public String  CheckUserByUsernameOrMSISDN(String username, String password, String msisdn, String service, List<HeaderProperty> headers )
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 namespace the parameters the way .NET services expect. implicitTypes
		// leaves out the xsi:type attributes.
		soapEnvelope.implicitTypes=true; 
		soapEnvelope.dotNet=true;
		// The namespace and the SOAPAction below must match the service contract. The SOAPAction
		// is the namespace followed by the method name.
		SoapObject request = new SoapObject("http://tempuri.org/", "CheckUserByUsernameOrMSISDN"); 
		request.addProperty("username", username);
		request.addProperty("password", password);
		request.addProperty("msisdn", msisdn);
		request.addProperty("service", service);
		soapEnvelope.setOutputSoapObject(request);
		
		HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
		try
		{
		 	// A null headers list uses the call overload that sends no extra headers.
		 	if (headers != null) {
		 		httpTransport.call("http://tempuri.org/CheckUserByUsernameOrMSISDN", soapEnvelope, headers);
		 	} else {
		 		httpTransport.call("http://tempuri.org/CheckUserByUsernameOrMSISDN", soapEnvelope);		 		
		 	}
			// ksoap2 places a SoapFault in bodyIn when the server answers with a fault. Here the
			// fault is reported through the handler, and the method then falls through to return
			// "".
			Object retObj= soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault){
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (eventHandler != null)
					eventHandler.Wsdl2CodeFinishedWithException(ex);					
			} else{
				SoapObject result=(SoapObject)retObj;
				if (result.hasProperty("CheckUserByUsernameOrMSISDNResult")){
					Object obj = result.getProperty("CheckUserByUsernameOrMSISDNResult");
					// The result may be a SoapPrimitive or a String. Any other type, or a missing
					// element, falls through to "".
					if ((obj != null) && (obj.getClass().equals(SoapPrimitive.class))) {
						SoapPrimitive j =(SoapPrimitive) result.getProperty("CheckUserByUsernameOrMSISDNResult");
						String resultVariable = j.toString() ;
						return resultVariable;
					}else if (obj != null && obj instanceof String){
						String resultVariable = (String) result.getProperty("CheckUserByUsernameOrMSISDNResult");
						return resultVariable;
					}
				}
			}
		}
		catch (Exception e)
		{
			if (eventHandler != null)
				eventHandler.Wsdl2CodeFinishedWithException(e);				
			e.printStackTrace();
		}
		
		// Returned on a fault, an exception or a missing result. Callers cannot tell this apart
		// from a real empty string returned by the service.
		return "";
	}
	/// @remarks Checks the user authentication based on sso mobile auth mechanism.
	/// @param	username		User name
	/// @param	msisdn		Mobile Number
	public void CheckUserAsync (final String username, final String msisdn) throws Exception
	{
		if (eventHandler == null) {
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		} else {
			this.CheckUserAsync(username, msisdn, null);
		}
		
	}
	
	/// @remarks Checks the user authentication based on sso mobile auth mechanism
	/// @param	username		User name
	/// @param	msisdn		Mobile Number
	/// @param	headers		Extra headers which should passed in the header block
	public void CheckUserAsync(final String username, final String msisdn, final List<HeaderProperty> headers) throws Exception
	{
			
		AsyncTask<Void,Void,AuthResponse> task = new AsyncTask<Void, Void, AuthResponse>(){
			
			protected void onPreExecute () {
				eventHandler.Wsdl2CodeStartedRequest();
			};

			@Override
			protected AuthResponse doInBackground(Void... params) {
				return CheckUser(username, msisdn, headers);
			}

			@Override
			protected void onPostExecute(AuthResponse result) {
				eventHandler.Wsdl2CodeEndedRequest();
				// CheckUser returns null on any failure, so in that case only
				// Wsdl2CodeEndedRequest follows the exception callback.
				if (result != null)
					eventHandler.Wsdl2CodeFinished("CheckUser", result);
			}
		};
		task.execute();
		
	}
	
	/// @remarks Checks the user authentication based on sso mobile auth mechanism
	/// @param	username		User name
	/// @param	msisdn		Mobile Number
	/// @return AuthResponse
	public AuthResponse  CheckUser(String username, String msisdn)
	{
		return CheckUser(username, msisdn, null);
	}
	
	/// @remarks Checks the user authentication based on sso mobile auth mechanism
	/// @param	username		User name
	/// @param	msisdn		Mobile Number
	/// @param	headers		Extra headers which should passed in the header block
	/// @return AuthResponse
	public AuthResponse  CheckUser(String username, String msisdn, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes=true; 
		soapEnvelope.dotNet=true;
		SoapObject request = new SoapObject("http://tempuri.org/", "CheckUser"); 
		request.addProperty("username", username);
		request.addProperty("msisdn", msisdn);
		soapEnvelope.setOutputSoapObject(request);
		
		HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
		try
		{
		 	if (headers != null) {
		 		httpTransport.call("http://tempuri.org/CheckUser", soapEnvelope, headers);
		 	} else {
		 		httpTransport.call("http://tempuri.org/CheckUser", soapEnvelope);		 		
		 	}
			Object retObj= soapEnvelope.bodyIn;
			// A fault is reported through the handler and ends in a null return.
			if (retObj instanceof SoapFault){
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (eventHandler != null)
					eventHandler.Wsdl2CodeFinishedWithException(ex);					
			} else{
				SoapObject result=(SoapObject)retObj;
				if (result.hasProperty("CheckUserResult")){
					// CheckUserResult must be a complex element. AuthResponse reads whichever
					// child fields are present.
					SoapObject j = (SoapObject)result.getProperty("CheckUserResult");
					AuthResponse resultVariable = new AuthResponse(j);
					return resultVariable;
				}
			}
		}
		catch (Exception e)
		{
			if (eventHandler != null)
				eventHandler.Wsdl2CodeFinishedWithException(e);				
			e.printStackTrace();
		}
		
		// Null marks a fault, an exception or an absent CheckUserResult.
		return null;
	}
	/// @remarks Add socialNetwork Details in Session
	/// @param	username		User name
	/// @param	name		Attribute name
	/// @param	value		Attribute value
	/// @param	msisdn		Mobile Number
	/// @throws Exception 
	public void AddSocialNetworkAttAsync(final String username, final String name, final String value, final String msisdn) throws Exception
	{
		if (eventHandler == null) {
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		} else {
			this.AddSocialNetworkAttAsync(username, name, value, msisdn, null);
		}
	}
	
	/// @remarks Add socialNetwork Details in Session
	/// @param	username		User name
	/// @param	name		Attribute name
	/// @param	value		Attribute value
	/// @param	msisdn		Mobile Number
	/// @param	headers		Extra headers which should passed in the header block
	public void AddSocialNetworkAttAsync(final String username, final String name, final String value, final String msisdn, final List<HeaderProperty> headers) throws Exception
	{
		AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void, Void, Boolean>(){
			
			protected void onPreExecute () {
				eventHandler.Wsdl2CodeStartedRequest();
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				return AddSocialNetworkAtt( username,  name,  value,  msisdn, headers);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				eventHandler.Wsdl2CodeEndedRequest();
				// The blocking method returns a primitive boolean, so the boxed result is never
				// null. Wsdl2CodeFinished fires even after a failure, with false.
				if (result != null)
					eventHandler.Wsdl2CodeFinished("AddSocialNetworkAtt", result);
			}
		};
		task.execute();
	}
	
	/// @remarks Add socialNetwork Details in Session
	/// @param	username		User name
	/// @param	name		Attribute name
	/// @param	value		Attribute value
	/// @param	msisdn		Mobile Number
	/// @return boolean
	public boolean  AddSocialNetworkAtt(String username, String name, String value, String msisdn )
	{
		return AddSocialNetworkAtt( username,  name,  value,  msisdn, null);
	}
	
	/// @remarks Add socialNetwork Details in Session
	/// @param	username		User name
	/// @param	name		Attribute name
	/// @param	value		Attribute value
	/// @param	msisdn		Mobile Number
	/// @param	headers		Extra headers which should passed in the header block
	/// @return boolean
	public boolean  AddSocialNetworkAtt(String username, String name, String value, String msisdn, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes=true; 
		soapEnvelope.dotNet=true;
		SoapObject request = new SoapObject("http://tempuri.org/", "AddSocialNetworkAtt"); 
		request.addProperty("username", username);
		request.addProperty("name", name);
		request.addProperty("value", value);
		request.addProperty("msisdn", msisdn);
		soapEnvelope.setOutputSoapObject(request);
		
		HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
		try
		{
		 	if (headers != null) {
		 		httpTransport.call("http://tempuri.org/AddSocialNetworkAtt", soapEnvelope, headers);
		 	} else {
		 		httpTransport.call("http://tempuri.org/AddSocialNetworkAtt", soapEnvelope);		 		
		 	}
			Object retObj= soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault){
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (eventHandler != null)
					eventHandler.Wsdl2CodeFinishedWithException(ex);					
			} else{
				SoapObject result=(SoapObject)retObj;
				if (result.hasProperty("AddSocialNetworkAttResult")){
					Object obj = result.getProperty("AddSocialNetworkAttResult");
					if ((obj != null) && (obj.getClass().equals(SoapPrimitive.class))) {
						SoapPrimitive j =(SoapPrimitive) result.getProperty("AddSocialNetworkAttResult");
						// parseBoolean yields true only for "true" in any letter case. For
						// example, "True" gives true and "1" gives false.
						boolean resultVariable = Boolean.parseBoolean(j.toString());
						return resultVariable;
					}else if (obj != null && obj instanceof Boolean){
						boolean resultVariable = (Boolean) result.getProperty("AddSocialNetworkAttResult");
						return resultVariable;
					}
				}
			}
		}
		catch (Exception e)
		{
			if (eventHandler != null)
				eventHandler.Wsdl2CodeFinishedWithException(e);				
			e.printStackTrace();
		}
		
		// A failure returns false, the same value as a service answer of false.
		return false;
	}
}
