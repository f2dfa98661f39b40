/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: the envelope of a call whose
 * result HttpTransportSE stores, returned by getResponse().
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The text of the operation's result element. */
    public Object getResponse() {
        return bodyIn;
    }
}
