/*
 * Runs blocking HTTP POST, GET and DELETE calls over HttpURLConnection wrapped by Firebase
 * Performance, so it must be called off the Android main thread. Each request method opens its own
 * connection, adds a bearer token from UserLMS only for URLs containing the LMS prefix, and reads
 * the whole body into a string. On success the elapsed time goes to Send_Ga_Timing.sendTiming
 * under the caller's tag. On failure one of the JSON error constants is returned in place of the
 * body, so callers always get a string to parse. Each connection is disconnected in a finally
 * block.
 */
package com.draledex.lib.comm;

import android.content.Context;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.stream.MalformedJsonException;
import com.draledex.R;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class HttpRequestManager {

    /**
     * Every error result is a JSON object with a single "ERROR" key, so a caller can parse a
     * failure the same way as a normal response body.
     */
    private static final String EXECPTION = "{\"ERROR\":\" Une erreur interne est survenue, veuillez r\u00e9essayer plus tard.\"}";
    private static final String IO_EXECPTION = "{\"ERROR\":\" An error has occurred. Error MalformedURLException.\"}";
    private static final String MALFORMED_URL = "{\"ERROR\":\" Erreur interne, url malform\u00e9e.\"}";
    private static final String CONNECTION_TIME_OUT = "{\"ERROR\":\" Expiration du d\u00e9lai de connexion.\"}";
    /**
     * This constant and NONE_CONNECTION_FOUND are public so callers can compare a result with them
     * or return them themselves.
     */
    public static final String FILE_NOT_FOUNT = "{\"ERROR\":\" Erreur interne, fichier non trouv\u00e9.\"}";
    private static final String MALFORMED_JSON = "{\"ERROR\":\" Erreur interne, JSON maform\u00e9.\"}";
    public static final String NONE_CONNECTION_FOUND = "{\"ERROR\":\" Connexion impossible. Veuillez v\u00e9rifier l'\u00e9tat de votre connexion.\"}";

    public static final String SOURCE_UPLOAD_DOC = "doc";
    public static final String SOURCE_UPLOAD_AUDIO = "audio";

    private String delimiter = "--";
    private String boundary =  "----WebKitFormBoundary";


    public static boolean isNetworkConnected(Context context)
    {
        // A null context gives false without calling the helper.
        return context != null && ConnectivityHelper.isConnectedToNetwork(context);

    }

    /**
     * Returns the response body for HTTP 200. For the login URL it also returns the error body of
     * a 400, 401, 403 or 404. Any other status gives EXECPTION, and exceptions map to the
     * constants in the catch blocks.
     */
    public String sendPostRequest(Context context, String urlString, String tag, String jsonObject) {
        HttpURLConnection urlConnection = null;
        URL url = null;
        String result = "";

        try
        {

            // The start time is taken before the URL is parsed, so the reported time covers
            // connecting, writing the body and reading the reply.
            long tick = Calendar.getInstance().getTimeInMillis();
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            // A connect over 15 s or a read gap over 60 s raises SocketTimeoutException, which
            // becomes CONNECTION_TIME_OUT.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(60000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            // Delegate POST method to the HTTP URL connection
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-type", "application/json");
            // This asks for an uncompressed reply, but the gzip and deflate branches below still
            // handle a server that compresses anyway.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");

            String mToken = UserLMS.getInstance(context).mToken;

            // The token is attached only to LMS URLs, so it is not sent to other hosts. An empty
            // token sends no Authorization header.
            if (urlString.contains(context.getString(R.string.PREFIX_LMS_URL)) && !mToken.equals(""))
            {
                urlConnection.setRequestProperty("Authorization", "Bearer " + mToken);
            }

            // The body must be written and closed before getResponseCode, which sends the request
            // and reads the status.
            OutputStream os = urlConnection.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // A null body sends a POST with an empty body.
            if(jsonObject!= null){
                writer.write(jsonObject);
            }

            writer.flush();
            writer.close();

            InputStream in = null;
            int httpCode = urlConnection.getResponseCode();

            if(httpCode == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
            } else {
                // Only the login call reads the error body; any other failure is raised
                if (urlString.endsWith(context.getString(R.string.LMS_LOGIN)))
                {
                    // 400 is grouped with 401, 403 and 404. Each of these error bodies goes back
                    // to the login caller, while any other failing status there returns EXECPTION.
                    // That return still runs the finally block.
                    if (urlConnection.getResponseCode() == 403 || urlConnection.getResponseCode() == 404 || urlConnection.getResponseCode() == 401)
                    {
                        in = urlConnection.getErrorStream();
                    } else if (urlConnection.getResponseCode() == 400)
                    {
                        in = urlConnection.getErrorStream();
                    } else {
                        result = EXECPTION;
                        return result;
                    }
                } else {
                    // This is caught by the generic Exception handler, so a non-login request with
                    // any status other than 200, even 201, returns EXECPTION.
                    throw new RuntimeException("ERROR : HTTP error code : " + urlConnection.getResponseCode());
                }
            }
            StringBuilder builder = new StringBuilder();

            // On gère le GZIP
            if("gzip".equals(urlConnection.getContentEncoding())){
                in = new GZIPInputStream(in);
            }
            if("deflate".equals(urlConnection.getContentEncoding())){
                // Inflater(true) expects raw deflate data with no zlib header or checksum.
                InflaterInputStream inflaterInputStream = new InflaterInputStream(in, new Inflater(true));
                in = inflaterInputStream;
            }

            InputStreamReader is = new InputStreamReader(in,"UTF-8");
            BufferedReader reader = new BufferedReader(is);
            String line2 = "";
            // readLine drops line breaks, so a multi-line body is joined with no separator.
            // sendGetRequest keeps them instead.
            while ((line2 = reader.readLine()) != null){
                builder.append(line2);
            }
            //Time of end
            urlConnection.disconnect();
            // The time is taken after disconnecting. The finally block disconnects again, which is
            // harmless.
            tick = Calendar.getInstance().getTimeInMillis() - tick;
            Send_Ga_Timing.sendTiming(context, tag, tick, "");

            result = builder.toString();
            builder.setLength(0);

        }
        catch (MalformedURLException e)
        {
            // EOFException, MalformedURLException, SocketTimeoutException, FileNotFoundException
            // and MalformedJsonException are all IOException subclasses. They must be caught
            // before IOException to get their own results.
            MyLogs.d(e.toString());
            e.printStackTrace();

            result = MALFORMED_URL;

            return result;
        }
        catch (SocketTimeoutException e)
        {
            MyLogs.d(e.toString());
            e.printStackTrace();

            result = CONNECTION_TIME_OUT;

            return result;
        }
        catch (FileNotFoundException e)
        {
            MyLogs.d(e.toString());
            e.printStackTrace();

            result = FILE_NOT_FOUNT;

            return result;
        }
        catch (MalformedJsonException e)
        {
            MyLogs.d(e.toString());
            e.printStackTrace();

            result = MALFORMED_JSON;

            return result;
        }
        catch (EOFException e)
        {
            // For example, an empty body sent with gzip encoding makes GZIPInputStream throw here.
            // That case yields an empty string, with no log and no timing.
            return "";
        }
        catch (IOException e)
        {
            MyLogs.d(e.toString());
            e.printStackTrace();

            result = IO_EXECPTION;

            return result;
        }
        catch (Exception e)
        {
            MyLogs.d(e.toString());
            e.printStackTrace();

            result = EXECPTION;

            return result;
        }
        finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }

        // Reached only on the success path, after the finally block has disconnected.
        return result;
    }

    /**
     * Reads the whole stream into a builder, unzipping it when the connection is gzip-encoded.
     * @param urlConnection the connection the stream belongs to
     * @param inputStream the stream to read
     * @param encoding the charset of the text
     * @return the text read, possibly partial if reading failed
     */
    public StringBuilder resultFromInpustream(HttpURLConnection urlConnection, InputStream inputStream, String encoding){
        StringBuilder builder = new StringBuilder();
        try {
            // Only gzip is unwrapped here. A deflate body is read as it stands, and the stream is
            // not closed.
            if("gzip".equals(urlConnection.getContentEncoding())){
                inputStream = new GZIPInputStream(inputStream);
            }
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, encoding);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line = "";
            while ((line = bufferedReader.readLine()) != null){
                builder.append(line);
            }
        }catch (Exception e){
        }
        return builder;
    }

    /**
     * No status check is made. For an error status, getInputStream throws, giving
     * FileNotFoundException (FILE_NOT_FOUNT) for 404 or 410 and IOException (IO_EXECPTION) for
     * most others.
     */
    public String sendGetRequest(Context context, String urlString, String TAG) {
        HttpURLConnection urlConnection = null;
        URL url = null;
        String line = "";
        String result = "";

        try
        {
            long startTick = Calendar.getInstance().getTimeInMillis();
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(60000);
            // Gzip is accepted here, and the gzip check below must match it, or the compressed
            // bytes would be decoded as text.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setRequestProperty("Content-type", "application/json");
            String mToken = UserLMS.getInstance(context).mToken;

            if (urlString.contains(context.getString(R.string.PREFIX_LMS_URL)) && !mToken.equals(""))
            {
                urlConnection.setRequestProperty("Authorization", "Bearer " + mToken);
            }

            // For example, release "13" with manufacturer "acme" and model "X1" gives
            // "Android/13(Acme;X1)".
            urlConnection.setRequestProperty("User-Agent", "Android/" + Build.VERSION.RELEASE + "(" + getDeviceName() + ")");

            InputStream in = urlConnection.getInputStream();

            if ((urlConnection.getContentEncoding() != null) && "gzip".equals(urlConnection.getContentEncoding()))
            {
                in = new GZIPInputStream(in);
            }

            InputStreamReader is = new InputStreamReader(in, "UTF-8");
            BufferedReader reader = new BufferedReader(is);
            StringBuilder stringBuilder = new StringBuilder();

            String text;
            // The first line is added as it stands and each later line gets a "\n" prefix, so
            // inner line breaks survive but a trailing one is lost. An empty body gives "".
            if((text = reader.readLine())!= null){
                stringBuilder.append(text);
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append("\n"+line);
                }
            }

            // Timing is sent only when the body was read fully. Failed requests report nothing.
            long endTick = Calendar.getInstance().getTimeInMillis();
            Send_Ga_Timing.sendTiming(context, TAG, endTick - startTick, "");

            result = stringBuilder.toString();
            stringBuilder.setLength(0);

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();

            result = MALFORMED_URL;

            return result;
        }
        catch (SocketTimeoutException e)
        {
            e.printStackTrace();

            result = CONNECTION_TIME_OUT;

            return result;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();

            result = FILE_NOT_FOUNT;

            return result;
        }
        catch (MalformedJsonException e)
        {
            e.printStackTrace();

            result = MALFORMED_JSON;

            return result;
        }
        catch (IOException e)
        {
            e.printStackTrace();

            result = IO_EXECPTION;

            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            result = EXECPTION;

            return result;
        }
        finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Same flow as the GET, but the read timeout is 15 s instead of 60 s, and the reply is neither
     * requested nor decoded as gzip.
     */
    public String sendDeleteRequest(Context context, String urlString, String tag) {
        HttpURLConnection urlConnection = null;
        URL url = null;
        String result = "";

        try
        {
            long tick = Calendar.getInstance().getTimeInMillis();
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            // Delegate DELETE method to the HTTP URL connection
            urlConnection.setRequestMethod("DELETE");
            urlConnection.setRequestProperty("Content-type", "application/json");
            String mToken = UserLMS.getInstance(context).mToken;

            if (urlString.contains(context.getString(R.string.PREFIX_LMS_URL)) && !mToken.equals(""))
            {
                urlConnection.setRequestProperty("Authorization", "Bearer " + mToken);
            }

            urlConnection.setRequestProperty("User-Agent", "Android/" + Build.VERSION.RELEASE + "(" + getDeviceName() + ")");

            // This first call sends the DELETE. An error status throws here and reaches the catch
            // blocks before anything is read.
            urlConnection.getInputStream();

            // Decoded with the platform default charset rather than the explicit UTF-8 used by the
            // other requests. Line breaks are dropped.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder builder = new StringBuilder();

            String line2 = "";
            while ((line2 = reader.readLine()) != null){
                builder.append(line2);
            }

            //Time of end
            Calendar c2 = Calendar.getInstance();
            long tick2 = c2.getTimeInMillis() - tick;
            Send_Ga_Timing.sendTiming(context, tag, tick2, "");

            result = builder.toString();
            builder.setLength(0);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();

            result = MALFORMED_URL;

            return result;
        }
        catch (SocketTimeoutException e)
        {
            e.printStackTrace();

            result = CONNECTION_TIME_OUT;

            return result;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();

            result = FILE_NOT_FOUNT;

            return result;
        }
        catch (MalformedJsonException e)
        {
            e.printStackTrace();

            result = MALFORMED_JSON;

            return result;
        }
        catch (IOException e)
        {
            e.printStackTrace();

            result = IO_EXECPTION;

            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            result = EXECPTION;

            return result;
        }
        finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * When the model already starts with the manufacturer, only the model is used. For example,
     * "acme" with "acme X1" gives "Acme X1", while "acme" with "X1" gives "Acme;X1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + ";" + model;
        }
    }


    /**
     * Null or empty input gives "". Only the first character changes, so "acme" becomes "Acme" and
     * "ACME" stays as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
