/*
 * Stand-in for Google Play services' GeoDataApi (Play services are not on a Robolectric device, and the places API is not served at all).
 * Answers from a small list of places with coordinates, read from places.txt next to this class:
 * autocomplete matches the text, ignoring case, anywhere in a place's name or address (the bounds only
 * bias the real search, so they do not filter here); place details are found by id. A client that is
 * not connected gets status API_NOT_CONNECTED (17), an unknown id status ERROR (13).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {

    private List<Place> places;

    GeoDataApi() {
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<Place>();
        for (String placeId : placeIds) {
            for (Place place : places()) {
                if (place.id.equals(placeId)) {
                    found.add(place);
                }
            }
        }
        int code = !client.isConnected() ? 17 : found.isEmpty() ? 13 : 0;
        return new PendingResult<PlaceBuffer>(new PlaceBuffer(new Status(code), code == 0 ? found : new ArrayList<Place>()));
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
        String text = query.toLowerCase(Locale.ROOT);
        for (Place place : places()) {
            if (client.isConnected() && (place.getName().toString().toLowerCase(Locale.ROOT).contains(text)
                    || place.getAddress().toString().toLowerCase(Locale.ROOT).contains(text))) {
                predictions.add(new AutocompletePrediction(place));
            }
        }
        return new PendingResult<AutocompletePredictionBuffer>(
                new AutocompletePredictionBuffer(new Status(client.isConnected() ? 0 : 17), predictions));
    }

    private synchronized List<Place> places() {
        if (places == null) {
            List<Place> list = new ArrayList<Place>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    GeoDataApi.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    list.add(new Place(f[0], f[1], f[2], new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]))));
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.txt unreadable", e);
            }
            places = list;
        }
        return places;
    }
}
