/*
 * Shows one pool's standings as a sorted list. newInstance turns the team rows into a JSON string
 * stored in the arguments under pointsList. onViewCreated parses that string back into PointsModel
 * rows, builds a PointsTableAdapter and sorts it before attaching it to the ListView.
 */
package com.belsalix.pointsTable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belsalix.R;
import com.belsalix.common.Utilities;
import com.belsalix.common.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsTableFragment extends BaseFragment {

    private ListView pointsListView;
    private PointsTableAdapter adapter;
    private ArrayList<PointsModel> pointsList;
    private Bundle arg;

    public static PointsTableFragment newInstance(ArrayList<PointsModel> pointsModels) {
        PointsTableFragment pointsTableFragment = new PointsTableFragment();
        Bundle args = new Bundle();
        Utilities.printJSON("pointsModels", pointsModels);
        Gson gson = new Gson();
        // Kept as a JSON string so the arguments bundle holds only a String, which the framework
        // keeps when it recreates the fragment.
        String list = gson.toJson(pointsModels);
        args.putString("pointsList", list);
        pointsTableFragment.setArguments(args);
        return pointsTableFragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_points_table, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pointsListView = (ListView) view.findViewById(R.id.pointsListView);

        // Rebuilt each time the view is created, so rows from an earlier view are not added twice.
        pointsList = new ArrayList<>();

        arg = getArguments();
          Log.e("Array",arg.getString("pointsList"));
        Gson gson = new Gson();

        try {
            // If the string is not a JSON array nothing is added; if an element is not an object,
            // rows before it are kept and the rest are skipped.
            JSONArray jsonArray = new JSONArray(arg.getString("pointsList"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PointsModel pointsModel = gson.fromJson(jsonObject.toString(), PointsModel.class);
                pointsList.add(pointsModel);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new PointsTableAdapter(getActivity(), pointsList);
        // Three sorts run in sequence. ArrayAdapter.sort uses Collections.sort, which is stable,
        // so the last sort decides the order and earlier ones only break ties: points high to low,
        // then draws high to low, then losses high to low. Example: of two teams on 6 points with
        // 2 and 0 draws, the 2-draw team comes first; with equal draws the team with more losses
        // comes first. All three fields must parse as integers.
        adapter.sort(new Comparator<PointsModel>() {
            @Override
            public int compare(PointsModel lhs, PointsModel rhs) {
                Integer lost1 = Integer.parseInt(lhs.getLost());
                Integer lost2 = Integer.parseInt(rhs.getLost());
                return lost2.compareTo(lost1);
            }
        });
        adapter.sort(new Comparator<PointsModel>() {
            @Override
            public int compare(PointsModel lhs, PointsModel rhs) {
                Integer draws1 = Integer.parseInt(lhs.getDraw());
                Integer draws2 = Integer.parseInt(rhs.getDraw());
                return draws2.compareTo(draws1);
            }
        });
        adapter.sort(new Comparator<PointsModel>() {
            @Override
            public int compare(PointsModel lhs, PointsModel rhs) {
                Integer points1 = Integer.parseInt(lhs.getPoints());
                Integer points2 = Integer.parseInt(rhs.getPoints());
                return points2.compareTo(points1);
            }
        });
        pointsListView.setAdapter(adapter);


    }
}
