/*
 * Plain holder of eight match lists, each with its own getter and setter. Nothing here fills,
 * copies or checks them, so a list never set reads back as null, and a getter hands out the same
 * list it stores.
 */
package com.belsalix.liveMatches.tabs.poolWise;

import com.belsalix.liveMatches.tabs.LiveMatchesModel;

import java.util.ArrayList;

public class PoolWiseModel {

    /**
     * Package-private fields, so code in this package can also read or set them without the
     * accessors.
     */
    ArrayList<LiveMatchesModel> WU;
    ArrayList<LiveMatchesModel> A;
    ArrayList<LiveMatchesModel> B;
    ArrayList<LiveMatchesModel> C;
    ArrayList<LiveMatchesModel> D;
    ArrayList<LiveMatchesModel> SF;
    ArrayList<LiveMatchesModel> QF;
    ArrayList<LiveMatchesModel> F;

    public ArrayList<LiveMatchesModel> getWU() {
        return WU;
    }

    public void setWU(ArrayList<LiveMatchesModel> WU) {
        this.WU = WU;
    }

    public ArrayList<LiveMatchesModel> getA() {
        return A;
    }

    public void setA(ArrayList<LiveMatchesModel> a) {
        A = a;
    }

    public ArrayList<LiveMatchesModel> getB() {
        return B;
    }

    public void setB(ArrayList<LiveMatchesModel> b) {
        B = b;
    }

    public ArrayList<LiveMatchesModel> getC() {
        return C;
    }

    public void setC(ArrayList<LiveMatchesModel> c) {
        C = c;
    }

    public ArrayList<LiveMatchesModel> getD() {
        return D;
    }

    public void setD(ArrayList<LiveMatchesModel> d) {
        D = d;
    }

    public ArrayList<LiveMatchesModel> getQF() {
        return QF;
    }

    public void setQF(ArrayList<LiveMatchesModel> QF) {
        this.QF = QF;
    }

    public ArrayList<LiveMatchesModel> getSF() {
        return SF;
    }

    public void setSF(ArrayList<LiveMatchesModel> SF) {
        this.SF = SF;
    }

    public ArrayList<LiveMatchesModel> getF() {
        return F;
    }

    public void setF(ArrayList<LiveMatchesModel> f) {
        F = f;
    }
}
