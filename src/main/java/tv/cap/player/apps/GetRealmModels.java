/*
 * Serves as a static query layer over the app's Realm database for live channels, movies, series
 * and episodes. Public entry points map a category id to a helper: recent_id, all_id and fav_id
 * pick flag-based queries, and any other id filters by category. Each helper opens Realm through
 * getRealm, stores it in the static realm field, filters and sorts by the caller's column, then
 * copies the results into an ArrayList. Setters run a transaction that finds a row by id and flips
 * or sets its favorite or recent flag. Season grouping reuses the realm left by an earlier call
 * and a static map rebuilt on each grouping.
 */
package tv.cap.player.apps;

import android.content.Context;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.models.EpisodeModel;
import tv.cap.player.models.MovieModel;
import tv.cap.player.models.SeasonModel;
import tv.cap.player.models.SeriesModel;

public class GetRealmModels {
    /**
     * Holds the Realm opened by the most recent helper call; getSeasonBySeries reads it without
     * opening one, so an earlier call on the same thread must have set it.
     */
    public static Realm realm;
    /**
     * Scratch map from season name to that season's episodes, rebuilt by every
     * getSeasonFromEpisodes call and filled through addEpisodeToSeason.
     */
    private static HashMap<String, List<EpisodeModel>> episodeModelHashMap;

    /**
     * Every query helper calls this, so each call re-inits Realm, resets the default configuration
     * and opens a new instance that replaces the static realm field. The replaced instance is
     * closed once the new one is open; on one thread both are the same cached Realm, so rows
     * already returned stay valid.
     */
    private static Realm getRealm(Context context) {
        Realm.init(context);
        // Uses the same name, schema version and options as XtreamPlayerAPP.onCreate, so both open
        // the same database file; deleteRealmIfMigrationNeeded wipes the stored data instead of
        // migrating when the schema changes.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder().
                name(Constants.DB_NAME).
                schemaVersion(1).
                deleteRealmIfMigrationNeeded().
                allowWritesOnUiThread(true).
                build();
        Realm.setDefaultConfiguration(realmConfig);
        Realm instance = Realm.getInstance(realmConfig);
        if (realm != null)
            realm.close();
        return instance;
    }

    /**
     * Routes a live-channel request by category id: recent_id, all_id and fav_id select the flag
     * queries, and any other id is matched against category_id. searchText filters on a
     * case-insensitive substring of name, and searchableColumn names the field to sort on. For
     * example, "2000" returns every channel whose name contains the text.
     */
    public static List<EPGChannel> getLiveChannels(Context context, String categoryId, String searchText,
                                                   String searchableColumn) {
        List<EPGChannel> returnList = null;
        switch (categoryId) {
            case Constants.recent_id:
                returnList = getRecentChannels(context, searchText, searchableColumn);
                break;
            case Constants.all_id:
                returnList = getAllChannels(context, searchText, searchableColumn);
                break;
            case Constants.fav_id:
                returnList = getFavChannels(context, searchText, searchableColumn);
                break;
            default:
                returnList = getChannelsByCategory(context, categoryId, searchText, searchableColumn);
                break;
        }
        return returnList;
    }

    /**
     * Archive variant: returns only channels whose tv_archive string equals "1", with no name
     * search. Only fav_id and all_id have their own cases; every other id, recent_id included,
     * becomes a category_id match.
     */
    public static List<EPGChannel> getArchiveChannels(Context context, String categoryId,
                                                       String searchableColumn) {
        List<EPGChannel> returnList = null;
        switch (categoryId) {
            case Constants.fav_id:
                returnList = getFavArchiveChannels(context, searchableColumn);
                break;
            case Constants.all_id:
                returnList = getAllArchiveChannels(context, searchableColumn);
                break;
            default:
                returnList = getArchiveCategoryChannels(context, categoryId, searchableColumn);
                break;
        }
        return returnList;
    }

    private static List<EPGChannel> getAllChannels(Context context, String searchText,
                                                   String searchableColumn) {
        realm = getRealm(context);
        // getLiveSort always returns ascending, unlike the movie and series sorts, which read a
        // stored preference.
        Sort sort = GetRealmModels.getLiveSort(context);
        RealmResults<EPGChannel> result = realm.where(EPGChannel.class)
                .contains("name", searchText, Case.INSENSITIVE)
                .sort(searchableColumn, sort)
                .findAll();
        if (result != null) {
            // Copying into an ArrayList gives callers a plain list whose elements are still
            // managed Realm objects.
            return new ArrayList<>(result);
        } else
            return new ArrayList<>();
    }

    private static List<EPGChannel> getAllArchiveChannels(Context context,
                                                          String searchableColumn) {
        realm = getRealm(context);
        Sort sort = GetRealmModels.getLiveSort(context);
        RealmResults<EPGChannel> result = realm.where(EPGChannel.class)
                .equalTo("tv_archive", "1")
                .sort(searchableColumn, sort)
                .findAll();
        if (result != null) {
            return new ArrayList<>(result);
        } else
            return new ArrayList<>();
    }

    private static List<EPGChannel> getFavChannels(Context context, String searchText,
                                                   String searchableColumn) {
        realm = getRealm(context);
        Sort sort = GetRealmModels.getLiveSort(context);
        // Both conditions must hold: the row is a favorite and its name contains the search text.
        RealmResults<EPGChannel> result = realm.where(EPGChannel.class)
                .equalTo("is_favorite", true)
                .contains("name", searchText, Case.INSENSITIVE)
                .sort(searchableColumn, sort)
                .findAll();
        return new ArrayList<>(result);
    }

    private static List<EPGChannel> getFavArchiveChannels(Context context,
                                                          String searchableColumn) {
        realm = getRealm(context);
        Sort sort = GetRealmModels.getLiveSort(context);
        RealmResults<EPGChannel> result = realm.where(EPGChannel.class)
                .equalTo("is_favorite", true)
                .equalTo("tv_archive", "1")
                .sort(searchableColumn, sort)
                .findAll();
        return new ArrayList<>(result);
    }

    private static List<EPGChannel> getRecentChannels(Context context, String searchText,
                                                      String searchableColumn) {
        realm = getRealm(context);
        Sort sort = GetRealmModels.getLiveSort(context);
        // Recent channels carry only a flag and no time, so they come back in searchableColumn
        // order, not in viewing order.
        RealmResults<EPGChannel> result = realm.where(EPGChannel.class)
                .equalTo("is_recent", true)
                .contains("name", searchText, Case.INSENSITIVE)
                .sort(searchableColumn, sort)
                .findAll();
        if (result != null) {
            return new ArrayList<>(result);
        } else
            return new ArrayList<>();
    }

    private static List<EPGChannel> getChannelsByCategory(Context context, String categoryId,
                                                          String searchText, String searchableColumn) {
        realm = getRealm(context);
        Sort sort = GetRealmModels.getLiveSort(context);
        RealmResults<EPGChannel> result = realm.where(EPGChannel.class)
                .equalTo("category_id", categoryId)
                .contains("name", searchText, Case.INSENSITIVE)
                .sort(searchableColumn, sort)
                .findAll();
        if (result != null) {
            return new ArrayList<>(result);
        } else
            return new ArrayList<>();
    }

    private static List<EPGChannel> getArchiveCategoryChannels(Context context, String categoryId,
                                                              String searchableColumn) {
        realm = getRealm(context);
        Sort sort = GetRealmModels.getLiveSort(context);
        RealmResults<EPGChannel> result = realm.where(EPGChannel.class)
                .equalTo("category_id", categoryId)
                .equalTo("tv_archive", "1")
                .sort(searchableColumn, sort)
                .findAll();
        if (result != null) {
            return new ArrayList<>(result);
        } else
            return new ArrayList<>();
    }

    /**
     * Marks a channel as recent inside a write transaction. The flag is only ever set to true here
     * and never cleared, and a streamId with no matching row leaves the database unchanged.
     */
    public static void setRecentChannel(Context context, String streamId) {
        realm = GetRealmModels.getRealm(context);
        // The lambda parameter shadows the static field and is the instance the transaction runs
        // on.
        realm.executeTransaction(realm -> {
            EPGChannel channel = realm.where(EPGChannel.class).equalTo("stream_id", streamId)
                    .findFirst();
            if (channel != null)
                if (!channel.isIs_recent())
                    channel.setIs_recent(true);
        });
    }

    /**
     * Toggles the favorite flag, so a favorite becomes a non-favorite and the reverse; a streamId
     * with no matching row changes nothing.
     */
    public static void setFavChannel(Context context, String streamId) {
        realm = GetRealmModels.getRealm(context);
        realm.executeTransaction(realm -> {
            EPGChannel channel = realm.where(EPGChannel.class).equalTo("stream_id", streamId)
                    .findFirst();
            if (channel != null)
                channel.setIs_favorite(!channel.is_favorite());
        });
    }

    /**
     * Uses the same id routing as getLiveChannels, applied to movies and sorted by getMovieSort.
     */
    public static List<MovieModel> getMovieModels(Context context, String categoryId, String searchText,
                                                  String searchableColumn) {
        List<MovieModel> returnList = null;
        switch (categoryId) {
            case Constants.recent_id:
                returnList = getRecentMovies(context, searchText, searchableColumn);
                break;
            case Constants.all_id:
                returnList = getAllMovies(context, searchText, searchableColumn);
                break;
            case Constants.fav_id:
                returnList = getFavMovies(context, searchText, searchableColumn);
                break;
            default:
                returnList = getMoviesByCategory(context, categoryId, searchText, searchableColumn);
                break;
        }
        return returnList;
    }

    private static Sort getLiveSort(Context context) {
        return Sort.ASCENDING;
    }

    /**
     * Descending only when the stored movie sort preference is 2; any other value, such as 0 or 1,
     * keeps ascending.
     */
    private static Sort getMovieSort(Context context) {
        Sort sort = Sort.ASCENDING;
        if(new SharedPreferenceHelper(context).getSharedPreferenceMovieSort() == 2)
            sort = Sort.DESCENDING;
        return sort;
    }

    /**
     * Series sort is descending for stored values 0 and 2 and ascending for the rest, such as 1;
     * the preference is read again for each comparison.
     */
    private static Sort getSeriesSort(Context context) {
        Sort sort = Sort.ASCENDING;
        if(new SharedPreferenceHelper(context).getSharedPreferenceSeriesSort() == 0 ||
                new SharedPreferenceHelper(context).getSharedPreferenceSeriesSort() == 2)
            sort = Sort.DESCENDING;
        return sort;
    }

    private static List<MovieModel> getRecentMovies(Context context, String searchText,
                                                    String searchableColumn) {
        realm = GetRealmModels.getRealm(context);
        Sort sort = GetRealmModels.getMovieSort(context);
        RealmResults<MovieModel> result = realm.where(MovieModel.class)
                .equalTo("is_recent", true)
                .sort(searchableColumn, sort)
                .contains("name", searchText, Case.INSENSITIVE)
                .findAll();
        return new ArrayList<>(result);
    }

    private static List<MovieModel> getAllMovies(Context context, String searchText,
                                                 String searchableColumn) {
        realm = GetRealmModels.getRealm(context);
        Sort sort = GetRealmModels.getMovieSort(context);
        RealmResults<MovieModel> result = realm.where(MovieModel.class)
                .contains("name", searchText, Case.INSENSITIVE)
                .sort(searchableColumn, sort)
                .findAll();
        return new ArrayList<>(result);
    }

    private static List<MovieModel> getFavMovies(Context context, String searchText,
                                                 String searchableColumn) {
        realm = GetRealmModels.getRealm(context);
        Sort sort = GetRealmModels.getMovieSort(context);
        RealmResults<MovieModel> result = realm.where(MovieModel.class)
                .equalTo("is_favorite", true)
                .contains("name", searchText, Case.INSENSITIVE)
                .sort(searchableColumn, sort)
                .findAll();
        return new ArrayList<>(result);
    }

    private static List<MovieModel> getMoviesByCategory(Context context, String categoryId,
                                                        String searchText, String searchableColumn) {
        realm = GetRealmModels.getRealm(context);
        Sort sort = GetRealmModels.getMovieSort(context);
        RealmResults<MovieModel> result = realm.where(MovieModel.class)
                .equalTo("category_id", categoryId)
                .contains("name", searchText, Case.INSENSITIVE)
                .sort(searchableColumn, sort)
                .findAll();
        return new ArrayList<>(result);
    }

    public static void setFavMovie(Context context, String streamId) {
        realm = GetRealmModels.getRealm(context);
        realm.executeTransaction(realm -> {
            MovieModel movieModel = realm.where(MovieModel.class)
                    .equalTo("stream_id", streamId).findFirst();
            if (movieModel != null) {
                movieModel.setIs_favorite(!movieModel.isIs_favorite());
            }
        });
    }

    /**
     * Unlike the channel version, this also stores recentMil in recent_mil alongside the recent
     * flag.
     */
    public static void setRecentMovies(Context context, String streamId, long recentMil) {
        realm = GetRealmModels.getRealm(context);
        realm.executeTransaction(realm -> {
            MovieModel movieModel = realm.where(MovieModel.class)
                    .equalTo("stream_id", streamId)
                    .findFirst();
            if (movieModel != null) {
                movieModel.setIs_recent(true);
                movieModel.setRecent_mil(recentMil);
            }
        });
    }

    /**
     * Returns episodes that match both seriesName and seasonName, in Realm's stored order because
     * no sort is applied.
     */
    public static List<EpisodeModel> getEpisodesBySeason(Context context, String seriesName, String seasonName) {
        realm = GetRealmModels.getRealm(context);
        RealmResults<EpisodeModel> result = realm.where(EpisodeModel.class)
                .equalTo("series_name", seriesName)
                .equalTo("season_name", seasonName)
                .findAll();
        return new ArrayList<>(result);
    }

    /**
     * Routes by the id of the given category. searchText is used only for all_id; the recent,
     * favorite and category lists ignore it.
     */
    public static List<SeriesModel> getSeriesModels(Context context, CategoryModel categoryModel, String searchText,
                                                    String searchableColumn) {
        List<SeriesModel> returnList = null;
        switch (categoryModel.getId()) {
            case Constants.recent_id:
                returnList = getRecentSeries(context, searchableColumn);
                break;
            case Constants.fav_id:
                returnList = getFavSeries(context, searchableColumn);
                break;
            case Constants.all_id:
                returnList = getAllSeries(context, searchText, searchableColumn);
                break;
            default:
                returnList = getSeriesByCategory(context, categoryModel, searchableColumn);
                break;
        }
        return returnList;
    }

    private static List<SeriesModel> getRecentSeries(Context context, String searchableColumn) {
        realm = GetRealmModels.getRealm(context);
        Sort sort = GetRealmModels.getSeriesSort(context);
        RealmResults<SeriesModel> result = realm.where(SeriesModel.class)
                .equalTo("is_recent", true)
                .sort(searchableColumn, sort)
                .findAll();
        return new ArrayList<>(result);
    }

    private static List<SeriesModel> getAllSeries(Context context, String searchText,
                                                  String searchableColumn) {
        realm = GetRealmModels.getRealm(context);
        Sort sort = GetRealmModels.getSeriesSort(context);
        RealmResults<SeriesModel> result = realm.where(SeriesModel.class)
                .contains("name", searchText, Case.INSENSITIVE)
                .sort(searchableColumn, sort)
                .findAll();
        return new ArrayList<>(result);
    }

    private static List<SeriesModel> getFavSeries(Context context, String searchableColumn) {
        realm = GetRealmModels.getRealm(context);
        Sort sort = GetRealmModels.getSeriesSort(context);
        RealmResults<SeriesModel> result = realm.where(SeriesModel.class)
                .equalTo("is_favorite", true)
                .sort(searchableColumn, sort)
                .findAll();
        return new ArrayList<>(result);
    }

    /**
     * In M3U mode, series are matched on category_name using the category's display name;
     * otherwise they are matched on category_id.
     */
    private static List<SeriesModel> getSeriesByCategory(Context context,
                                                         CategoryModel categoryModel,
                                                         String searchableColumn) {
        SharedPreferenceHelper helper = new SharedPreferenceHelper(context);
        String column = "category_id";
        String value = categoryModel.getId();
        if (helper.getSharedPreferenceISM3U()) {
            column = "category_name";
            value = categoryModel.getName();
            // M3U category names carry a prefix before the "!@#%" separator
            if (value.contains("!@#%")) {
                // For a name such as "Live!@#%Drama", the split yields ["Live", "Drama"] and
                // "Drama" is used; if the separator appears twice, only the piece between the
                // first two is kept.
                value = value.split("!@#%")[1];
            }
        }
        realm = GetRealmModels.getRealm(context);
        Sort sort = GetRealmModels.getSeriesSort(context);
        RealmResults<SeriesModel> result = realm.where(SeriesModel.class)
                .equalTo(column, value)
                .sort(searchableColumn, sort)
                .findAll();
        return new ArrayList<>(result);
    }

    /**
     * Toggles the favorite flag of the series whose series_id matches.
     */
    public static void setFavSeries(Context context, String seriesId) {
        realm = GetRealmModels.getRealm(context);
        realm.executeTransaction(realm -> {
            SeriesModel seriesModel = realm.where(SeriesModel.class).equalTo("series_id", seriesId)
                    .findFirst();
            seriesModel.setIs_favorite(!seriesModel.isIs_favorite());
        });
    }

    /**
     * Finds the series by name in M3U mode and by series_id otherwise, then sets is_recent. The
     * M3U preference is read inside the transaction, and a missing row is skipped.
     */
    public static void setRecentSeries(Context context, String seriesId, String name) {
        realm = GetRealmModels.getRealm(context);
        SharedPreferenceHelper helper = new SharedPreferenceHelper(context);
        realm.executeTransaction(realm -> {
            SeriesModel seriesModel;
            if (helper.getSharedPreferenceISM3U()) {
                seriesModel = realm.where(SeriesModel.class)
                        .equalTo("name", name)
                        .findFirst();
            } else {
                seriesModel = realm.where(SeriesModel.class).
                        equalTo("series_id", seriesId).findFirst();
            }
            if (seriesModel != null) {
                seriesModel.setIs_recent(true);
            }
        });
    }

    /**
     * Groups every episode whose series_name equals the series' name into seasons, querying the
     * static realm directly rather than opening a new instance.
     */
    public static List<SeasonModel> getSeasonBySeries(Context context, SeriesModel seriesModel) {
        RealmResults<EpisodeModel> episodeModelList = realm.where(EpisodeModel.class)
                .equalTo("series_name", seriesModel.getName())
                .findAll();
        return getSeasonFromEpisodes(new ArrayList<>(episodeModelList));
    }

    private static List<SeasonModel> getSeasonFromEpisodes(List<EpisodeModel> episodeModelList) {
        // Resetting the map before grouping keeps seasons from a previous series out of this
        // result.
        episodeModelHashMap = new HashMap<>();
        for (EpisodeModel episodeModel : episodeModelList) {
            addEpisodeToSeason(episodeModel);
        }
        // Shorter names first, so "Season 2" sorts before "Season 10".
        TreeSet<String> seasonNames = new TreeSet<>(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        // Names of equal length fall back to natural order, e.g. "Season 3" before "Season 4", so
        // no two distinct names collide in the set.
        seasonNames.addAll(episodeModelHashMap.keySet());
        List<SeasonModel> returnList = new ArrayList<>();
        for (String seasonName : seasonNames) {
            List<EpisodeModel> episodes = episodeModelHashMap.get(seasonName);
            // The check passes for every key built by addEpisodeToSeason, since each stored list
            // holds at least one episode.
            if (episodes != null && episodes.size() > 0) {
                SeasonModel seasonModel = new SeasonModel();
                seasonModel.setName(seasonName);
                // The season takes its category name from its first episode, and the episodes keep
                // the order the query returned.
                seasonModel.setCategory_name(episodes.get(0).getCategory_name());
                seasonModel.setEpisodeModels(episodes);
                returnList.add(seasonModel);
            }
        }
        return returnList;
    }

    /**
     * Appends the episode to its season's list, creating the list for the season's first episode;
     * put then re-stores the same list for later episodes.
     */
    private static void addEpisodeToSeason(EpisodeModel episodeModel) {
        String key = episodeModel.getSeason_name();
        List<EpisodeModel> seasonEpisodes = episodeModelHashMap.get(key);
        if (seasonEpisodes == null)
            seasonEpisodes = new ArrayList<>();
        seasonEpisodes.add(episodeModel);
        episodeModelHashMap.put(key, seasonEpisodes);
    }
}
