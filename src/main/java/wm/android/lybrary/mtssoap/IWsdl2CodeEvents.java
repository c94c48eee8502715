package wm.android.lybrary.mtssoap;

/// 
/// @remarks IWsdl2CodeEvents hosts events for the async completion calls.	
///	
public interface IWsdl2CodeEvents {
	/// @remarks Called when the web request has completed.
	/// @param	methodName		The name of the called method.
	/// @param	Result			Result object.
	void Wsdl2CodeFinished(String methodName, Object Result);
	
	/// @remarks Called when the web request has been started.
	void Wsdl2CodeStartedRequest();
	
	/// @remarks Called when the web request has ended. This is called on
	///	success and error conditions.
	void Wsdl2CodeEndedRequest(); 

	/// @remarks Called when the web request triggers an exception. If possible
	///	any SOAP faults will be passed into e. This will be called before 
	/// Wsdl2CodeFinished and still calls Wsdl2CodeEndedRequest.
	/// @param	e	The exception thrown by the web request.
	void Wsdl2CodeFinishedWithException(Exception e);
}
