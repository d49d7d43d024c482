/*
 * Holds the four pools of team standings that the points response carries, one list of PointsModel
 * per pool.
 */
package com.belsalix.pointsTable;

import java.util.ArrayList;

public class TableModel {
    /**
     * Gson fills these by name from JSON keys A, B, C and D; the constructor and setters store the
     * given lists without copying.
     */
    ArrayList<PointsModel> A, B, C, D;

    public TableModel(ArrayList<PointsModel> a, ArrayList<PointsModel> b, ArrayList<PointsModel> c, ArrayList<PointsModel> d) {
        A = a;
        B = b;
        C = c;
        D = d;
    }

    public ArrayList<PointsModel> getA() {
        return A;
    }

    public void setA(ArrayList<PointsModel> a) {
        A = a;
    }

    public ArrayList<PointsModel> getB() {
        return B;
    }

    public void setB(ArrayList<PointsModel> b) {
        B = b;
    }

    public ArrayList<PointsModel> getC() {
        return C;
    }

    public void setC(ArrayList<PointsModel> c) {
        C = c;
    }

    public ArrayList<PointsModel> getD() {
        return D;
    }

    public void setD(ArrayList<PointsModel> d) {
        D = d;
    }
}
