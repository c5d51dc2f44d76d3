/*
 * Base of the two content-dashboard tabs. It reads the arguments, builds the team, designation and
 * month spinners from the config, and requests the tab's data whenever a selection changes.
 * readArguments must run before setupFilters, which reads the config, and setupFilters before
 * loadData, whose query is read from the spinners set up there. Each selection calls loadData: it
 * builds the query, skips it when it equals requestedQuery, and otherwise sends it. An answer is
 * used only while its query is still the latest one and the fragment is still added; subclasses
 * give the endpoint and show the data in bindData.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.application.R;
import com.application.beans.MgtDashConfigData;
import com.application.beans.MgtDashContentConfig;
import com.application.beans.ResponseListener;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * What the two content-dashboard tabs share: the arguments (moduleId, title, DashContentConfig),
 * the team / designation / month filters of the config, and the request of the tab's data
 * (GET https://dashboard.example/api/content-dashboard/{endpoint}/{userId}?Team=&Designation=&MonthYear=)
 * made again whenever a filter changes.
 */
public abstract class ContentDashboardFragment extends Fragment {
    public static final String TAG = ContentDashboardFragment.class.getSimpleName();

    /**
     * Defaults kept when the arguments lack these keys, because readArguments passes the current
     * value as the fallback of getString.
     */
    public String moduleId = "0", title = "";
    /**
     * Replaced only by a non-null DashContentConfig argument, so setupFilters still has a config
     * to read when that argument is absent.
     */
    public MgtDashContentConfig config = new MgtDashContentConfig();
    /**
     * Filter values in spinner order: the position chosen in a spinner indexes the same position
     * of its list in selected, so each list must stay parallel to the names its adapter was built
     * from.
     */
    public ArrayList<MgtDashConfigData> teams = new ArrayList<>(), designations = new ArrayList<>(), months = new ArrayList<>();
    /**
     * Looked up in setupFilters; while one is null, selected treats that filter as hidden and
     * sends an empty value.
     */
    public Spinner teamSpinner, designationSpinner, monthSpinner;
    /**
     * Shows the load-failure text; the next successful answer hides it again.
     */
    public AppCompatTextView messageView;
    /** Query of the last request, so that a filter set to its current value loads nothing. */
    public String requestedQuery;

    /** "summary" or "overview". */
    public abstract String getEndpoint();

    /** Shows the "data" object of a successful answer. */
    public abstract void bindData(JsonObject data);

    /**
     * Copies moduleId, title and the config from the fragment arguments; any exception is logged
     * and the values held so far stay.
     */
    public void readArguments() {
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                moduleId = arguments.getString("moduleId", moduleId);
                title = arguments.getString("title", title);
                // Checked first so that an absent parcelable does not replace the default config
                // with null.
                if (arguments.getParcelable("DashContentConfig") != null) {
                    config = arguments.getParcelable("DashContentConfig");
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Fills the filter spinners from the config; a filter without values (or switched off) is hidden. */
    public void setupFilters(View view) {
        try {
            messageView = view.findViewById(R.id.dash_message);
            teamSpinner = view.findViewById(R.id.dash_team_filter);
            designationSpinner = view.findViewById(R.id.dash_designation_filter);
            monthSpinner = view.findViewById(R.id.dash_month_filter);
            teams = config.getTeamsFilterValues();
            designations = config.getDesignationFilterValues();
            months = config.getMonthYearFilterValues();

            ArrayList<String> names = new ArrayList<>();
            // Team rows show getTeamName, while the query later sends getTeamID of the same
            // position.
            for (MgtDashConfigData team : teams) names.add(team.getTeamName());
            setupSpinner(teamSpinner, names, config.getShowTeamFilter());
            names = new ArrayList<>();
            for (MgtDashConfigData designation : designations) names.add(designation.getDisplayValue());
            setupSpinner(designationSpinner, names, config.getShowDesignationFilter());
            names = new ArrayList<>();
            for (MgtDashConfigData month : months) names.add(month.getDisplayValue());
            // The month filter has no show switch in the config: it is hidden only when it has no
            // values.
            setupSpinner(monthSpinner, names, true);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * A filter switched off or without names is set GONE and gets no adapter or listener, so
     * selected returns "" for it. Otherwise each selection calls loadData, including the initial
     * selection Android reports after the adapter is set; repeated equal queries are dropped
     * there.
     */
    public void setupSpinner(Spinner spinner, ArrayList<String> names, boolean shown) {
        if (!shown || names.isEmpty()) {
            spinner.setVisibility(View.GONE);
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The value chosen in a shown filter, "" for a hidden one. */
    public String selected(Spinner spinner, ArrayList<MgtDashConfigData> values, boolean team) {
        // A missing, hidden or empty filter sends an empty value.
        if (spinner == null || spinner.getVisibility() != View.VISIBLE || values.isEmpty()) {
            return "";
        }
        // getSelectedItemPosition gives -1 (INVALID_POSITION) when nothing is selected; max turns
        // that into 0, the first value.
        int position = Math.max(0, spinner.getSelectedItemPosition());
        // Teams send their ID and the other filters their actual value, never the shown name.
        return team ? values.get(position).getTeamID() : values.get(position).getActualValue();
    }

    /**
     * Each value is URL-encoded as UTF-8, so a designation "Sales Lead" is sent as Sales+Lead;
     * hidden filters give empty parameters, as in ?Team=&Designation=&MonthYear=. The result is
     * both the URL suffix and the key compared with requestedQuery.
     */
    public String getQuery() throws Exception {
        return "?Team=" + URLEncoder.encode(selected(teamSpinner, teams, true), "UTF-8")
                + "&Designation=" + URLEncoder.encode(selected(designationSpinner, designations, false), "UTF-8")
                + "&MonthYear=" + URLEncoder.encode(selected(monthSpinner, months, false), "UTF-8");
    }

    /** Requests the tab's data for the chosen filters, unless that request was the last one made. */
    public void loadData() {
        try {
            final String query = getQuery();
            // Without an activity nothing is sent and requestedQuery is left unchanged, so a later
            // call can still send this query.
            if (query.equals(requestedQuery) || getActivity() == null) {
                return;
            }
            // Recorded before the answer arrives, so an identical selection made while this
            // request is in flight sends nothing.
            requestedQuery = query;
            // The user id comes from the stored preferences, and the encoded query is appended as
            // it is.
            String url = "https://dashboard.example/api/content-dashboard/" + getEndpoint() + "/"
                    + ApplicationLoader.getInstance().getPreferences().getUserId() + query;
            // Sent with an empty JSON object as its body; the answer comes back through the
            // listener below.
            BroadcastManager.getInstance().sendRequest(getActivity(), 0, url, new JsonObject().toString(), false, "", new ResponseListener() {
                @Override
                public void onSuccessResponse(String response) {
                    try {
                        // An answer to an older query (the filters changed since) or one arriving
                        // after the fragment left its activity is ignored.
                        if (!query.equals(requestedQuery) || !isAdded()) {
                            return;
                        }
                        JsonObject answer = JsonParser.parseString(response).getAsJsonObject();
                        JsonObject data = new JsonObject();
                        // A missing or non-object data field leaves the empty object, so bindData
                        // gets an empty object rather than null.
                        if (answer.has("data") && answer.get("data").isJsonObject()) {
                            data = answer.getAsJsonObject("data");
                        }
                        // Hides a failure message left by an earlier request.
                        messageView.setVisibility(View.GONE);
                        bindData(data);
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }

                @Override
                public void onFailureResponse(String response) {
                    try {
                        // The same staleness check as for success, so an old failure cannot clear
                        // the key of a newer request.
                        if (!query.equals(requestedQuery) || !isAdded()) {
                            return;
                        }
                        // A later change of filter may ask again.
                        requestedQuery = null;
                        // The failure text stays until a later answer succeeds.
                        messageView.setText(R.string.dash_load_failed);
                        messageView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** The config's card colour, or the theme colour when it does not parse. */
    public int getCardColor() {
        try {
            // Any exception, such as the IllegalArgumentException parseColor throws for a string
            // like "blue-ish", falls back to the theme colour.
            return Color.parseColor(config.getCardBackgroundColor());
        } catch (Exception e) {
            return AppUtils.getThemeColor();
        }
    }
}
