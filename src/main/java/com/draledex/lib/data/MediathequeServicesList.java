/*
 * Holds a media-library service list and two availability flags, all filled by Gson, and answers
 * lookups over that list by service code or by position. Every code lookup compares with equals,
 * skips services whose code is null and stops at the first match, so with duplicate codes the
 * earliest entry wins. getServicesAnnales returns an empty list when mServices is null; the other
 * methods read mServices directly and expect it to be non-null.
 */
package com.draledex.lib.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediathequeServicesList implements Serializable {
    /**
     * These codes are compared against Service.mCode by the lookup methods; getServicesAnnales
     * collects services carrying either of the two annales codes.
     */
    public final static String CODE_ANNALES_DCG = "ANNALES-DCG";
    public final static String CODE_ANNALES_DSCG = "ANNALES-DSCG";
    public final static String CODE_ELEPHORM = "ELEPHORM";
    public final static String CODE_SCHOLARVOX = "SCHOLARVOX";

    @Expose
    @SerializedName("services")
    private List<Service> mServices = new ArrayList<>();

    /**
     * Boxed Booleans with no initializer, so they stay null when the key is absent from the JSON,
     * which is distinct from false.
     */
    @Expose
    @SerializedName("hasScholarvox")
    public Boolean mHasScholarvox;
    @Expose
    @SerializedName("hasRosettaStone")
    public Boolean mHasRosettaStone;

    // ======================== Public ================================

    public List<Service> getServicesAnnales() {
        // A new list is built on each call, so callers can change the result without touching
        // mServices; for example, codes ANNALES-DCG, ELEPHORM, ANNALES-DSCG give a two-element
        // list in that order.
        List<Service> annalesServices = new ArrayList<>();

        if (mServices != null) {
            for (Service service : mServices) {
                if ((service.mCode != null) && (service.mCode.equals(CODE_ANNALES_DCG) || service.mCode.equals(CODE_ANNALES_DSCG))) {
                    annalesServices.add(service);
                }
            }
        }
        return annalesServices;
    }

    public boolean isServiceAvailable(String service_code) {
        boolean isAvailable = false;

        // Uses the same match rule as getServiceByCode; a null service_code never matches because
        // equals(null) is false.
        for (Service service : mServices) {
            if ((service.mCode != null) && service.mCode.equals(service_code)) {
                isAvailable = true;
                break;
            }
        }

        return isAvailable;
    }

    public Service getServiceByIndex(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getServicesCount() - 1.
        return mServices.get(index);
    }

    public Service getServiceByCode(String service_code) {
        Service consideredService = null;

        for (Service service : mServices) {
            if ((service.mCode != null) && service.mCode.equals(service_code)) {
                consideredService = service;
                break;
            }
        }

        // Stays null when no service carries the code.
        return consideredService;
    }

    public int getServicesCount() {
        return mServices.size();
    }

}
