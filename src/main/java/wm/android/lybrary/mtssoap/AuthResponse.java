/*
 * Builds a typed authentication result from a ksoap2 SoapObject and exposes it again through the
 * KvmSerializable indexed-property protocol. The SoapObject constructor copies each property only
 * when the source has it, so absent ones stay null. Text fields accept a SoapPrimitive or a plain
 * String, list fields are wrapped in VectorSocialNetworkAtt or VectorString, and status is parsed
 * through WS_Enums.ResponseStatus.fromString. getProperty, getPropertyInfo and getPropertyCount
 * share one index order, 0 to 5, which must stay aligned.
 */
package wm.android.lybrary.mtssoap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class AuthResponse implements KvmSerializable {

	public VectorSocialNetworkAtt socialNetworkAtt;
	public String username;
	public String full_name;
	public VectorString msisdn;
	public VectorString payment_types;
	public WS_Enums.ResponseStatus status ;
	
	
	
	public AuthResponse() {
		
	}
	
	public AuthResponse(SoapObject soapObject) {
				
		// A null source leaves every field null, the same as the no-argument constructor.
		if(soapObject == null) {
			
			return;
		}
		
		if (soapObject.hasProperty("socialNetworkAtt")) {
			SoapObject obj = (SoapObject)soapObject.getProperty("socialNetworkAtt");
			VectorSocialNetworkAtt j = new VectorSocialNetworkAtt(obj);
			socialNetworkAtt = j;
		}
		if (soapObject.hasProperty("username")) {
			Object obj = soapObject.getProperty("username");
			// The exact-class test means only a SoapPrimitive itself takes this branch. Any other
			// non-String value leaves the field null.
			if ((obj != null) && (obj.getClass().equals(SoapPrimitive.class))) {
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("username");
				username = j.toString();
			} else if (obj != null && obj instanceof String){
				username = (String)soapObject.getProperty("username");
			}
		}
		if (soapObject.hasProperty("full_name")) {
			Object obj = soapObject.getProperty("full_name");
			if ((obj != null) && (obj.getClass().equals(SoapPrimitive.class))) {
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("full_name");
				full_name = j.toString();
			} else if (obj != null && obj instanceof String){
				full_name = (String)soapObject.getProperty("full_name");
			}
		}
		if (soapObject.hasProperty("msisdn")) {
			SoapObject obj = (SoapObject)soapObject.getProperty("msisdn");
			VectorString j = new VectorString(obj);
			msisdn = j;
		}
		if (soapObject.hasProperty("payment_types")) {
			SoapObject obj = (SoapObject)soapObject.getProperty("payment_types");
			VectorString j = new VectorString(obj);
			payment_types = j;
		}
		if (soapObject.hasProperty("status")) {
			Object obj = soapObject.getProperty("status");
			// Unlike username and full_name, a plain String value is not accepted here, so status
			// then stays null.
			if ((obj != null) && (obj.getClass().equals(SoapPrimitive.class))) {
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("status");
				status = WS_Enums.ResponseStatus.fromString(j.toString());
			}
		}

	}

	@Override
	public Object getProperty(int index) {
		switch(index){
			case 0:
				return this.socialNetworkAtt;
			case 1:
				return this.username;
			case 2:
				return this.full_name;
			case 3:
				return this.msisdn;
			case 4:
				return this.payment_types;
			case 5:
				// status is handed out as its string form, or null when it was never set.
				return this.status == null ? null : this.status.toString();
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// This must equal the number of cases in getProperty and getPropertyInfo.
		return 6;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		// Each index must describe the same field that getProperty returns for that index.
		case 0:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "socialNetworkAtt";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "username";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "full_name";
			break;
		case 3:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "msisdn";
			break;
		case 4:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "payment_types";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "status";
			break;
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}
}
