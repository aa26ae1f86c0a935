/*
 * Requests device identifiers from the MSA SDK through MdidSdkHelper; results arrive
 * asynchronously in OnSupport, which stores the IdSupplier. getOAID reads from that stored
 * supplier and returns an empty string until a non-null supplier has been delivered.
 */
package com.quavalin.cs;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MsaInfo implements IIdentifierListener {
    public IdSupplier supplier;

    /**
     * 获取设备唯一标识
     */
    public void init(Context context) {
        // Clearing the supplier makes getOAID return "" until a fresh callback supplies a new one.
        supplier = null;
        MdidSdkHelper.InitSdk(context, true, this);

        // The timing covers only the InitSdk call that follows, not the later OnSupport callback.
        long start = System.currentTimeMillis();

        int errcode = MdidSdkHelper.InitSdk(context, true, this);
        Log.e("msa init cost time:", String.valueOf(System.currentTimeMillis() - start));
        //结果在OnSupport回调中接收
        Log.e("msa init errcode:", String.valueOf(errcode));
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        Log.e("msa OnSupport", "0");
        // A null supplier is ignored, leaving the field null so getOAID keeps returning "".
        if (supplier == null) {
            return;
        }
        this.supplier = supplier;
        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();
        String msg = "";
        msg += ("support: " + (isSupport ? "true" : "false") + "\n");
        msg += ("OAID: " + oaid + "\n");
        msg += ("VAID: " + vaid + "\n");
        msg += ("AAID: " + aaid + "\n");
        Log.e("msa OnSupport",msg);
    }

    /**
     * Returns "" rather than null when no supplier is stored, which lets DeviceInfo.getIMEI fall
     * back to the Android ID.
     */
    public String getOAID() {
        Log.e("msa getOAID", "0");
        if (supplier == null) {
            return "";
        }
        Log.e("msa getOAID", "1");
        return supplier.getOAID();
    }
}
