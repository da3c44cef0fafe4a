// Stand-in for the reference data (languages, countries, topics, settings) of the app's own backend, which can't be had here.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** Plain reference data the stand-in serves. */
final class RefData {
    private RefData() {
    }

    /** Language code, then its English name. Flags are served at /flags/{code}.png. */
    static final String[][] LANGUAGES = {
            {"en", "English"}, {"es", "Spanish"}, {"fr", "French"}, {"de", "German"}, {"it", "Italian"},
            {"pt", "Portuguese"}, {"ru", "Russian"}, {"zh", "Chinese"}, {"ja", "Japanese"}, {"ar", "Arabic"}};

    static final String[] COUNTRIES = {
            "Argentina", "Australia", "Brazil", "Canada", "China", "Egypt", "France", "Germany", "India", "Italy",
            "Japan", "Mexico", "Portugal", "Russia", "Spain", "United Kingdom", "United States"};

    /** Category, then its topics; every language gets these plus a culture category of its own. */
    static final String[][] TOPICS = {
            {"Everyday life", "Introductions", "Family", "Hobbies", "Food and cooking", "Shopping"},
            {"Travel", "At the airport", "At the hotel", "Asking for directions", "Sightseeing"},
            {"Work", "Job interview", "Meetings", "Phone calls", "Small talk with colleagues"}};

    /** Setting name, value and description; free_minutes and start_balance are what new users get. */
    static Map<String, String[]> settings() {
        String[][] rows = {
                {"minimal_balance", "1.0", "Balance a student needs to start a call"},
                {"cost_per_minute", "0.5", "Cost per minute of a teacher who set none"},
                {"reservation_deposit_amount", "2.0", "Deposit for a reservation"},
                {"minimal_withdraw_amount", "10", "Smallest withdrawal"},
                {"minimal_paypal_top_up", "5", "Smallest PayPal top-up"},
                {"teacher_percent", "70", "Percent of a call's cost credited to the teacher"},
                {"free_minutes", "5", "Free minutes of a new user"},
                {"start_balance", "0", "Balance of a new user"}};
        Map<String, String[]> m = new LinkedHashMap<>();
        for (String[] r : rows) m.put(r[0], new String[]{r[1], r[2]});
        return m;
    }
}
