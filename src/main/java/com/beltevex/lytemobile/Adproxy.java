package com.beltevex.lytemobile;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.kaos.AbstractWidget;
import com.beltevex.lytemobile.kaos.KSplashScreen;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Proxy to return resource advs
 */
public class Adproxy extends Thread {

    private String ids_url = "http://ads.example/getads.php?type=mobile";
    private String adinfo_url = "http://ads.example/getad_detail.php?adid=";
    private AbstractWidget startAD;
    private AbstractWidget EndAD;

    /**
     * @return the EndAD
     */
    public AbstractWidget getEndAD() {
        return EndAD;
    }

    /**
     * @param EndAD the EndAD to set
     */
    public void setEndAD(AbstractWidget EndAD) {
        this.EndAD = EndAD;
    }

    /**
     * @return the startAD
     */
    public AbstractWidget getStartAD() {
        return startAD;
    }

    /**
     * @param startAD the startAD to set
     */
    public void setStartAD(AbstractWidget startAD) {
        this.startAD = startAD;
    }

    /**
     * Downloads the ad image from the given URL and stores it in the ad directory
     *
     * @param adid the ad identifier, used as the file name
     * @param url the URL of the image
     * @throws MobileException
     */
    private void getHttpResponseImage(String adid, String url) throws MobileException {
        HttpConnection httpCon = null;
        DataInputStream inStrm = null;
        byte responseData[] = null;
        try {
            httpCon = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            httpCon.setRequestMethod(HttpConnection.GET);
            inStrm = new DataInputStream(httpCon.openDataInputStream());
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            responseData = new byte[512];
            for (int n; (n = inStrm.read(responseData)) != -1;)
                reply.write(responseData, 0, n);
            responseData = reply.toByteArray();

            String fileURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAdvtDir + adid;
            FileConnection fc = (FileConnection) Connector.open(fileURL,
                    Connector.WRITE);
            fc.create();
            DataOutputStream dos = fc.openDataOutputStream();
            for (int i = 0; i < responseData.length; i++) {
                dos.writeByte(responseData[i]);
            }
            dos.close();
            fc.close();

        } catch (Exception ex) {
            throw new MobileException(ex.getMessage());
        }
    }

    private String getHttpResponseString(String url) throws MobileException {
        HttpConnection httpCon = null;
        DataInputStream inStrm = null;
        byte responseData[] = null;
        try {
            httpCon = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            httpCon.setRequestMethod(HttpConnection.GET);
            inStrm = new DataInputStream(httpCon.openDataInputStream());
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            responseData = new byte[100];
            for (int n; (n = inStrm.read(responseData)) != -1;)
                reply.write(responseData, 0, n);
            responseData = reply.toByteArray();
        } catch (Exception ex) {
            throw new MobileException(ex.getMessage());
        }
        return new String(responseData).trim();
    }

    private String[] getAdIds(String lastadid) throws MobileException {
        String ids[] = null;
        String seperator = ",";
        int i = 0;
        if (lastadid != null) {
            if (!lastadid.equalsIgnoreCase("")) {
                //append last adid
                ids_url = ids_url.concat("&lastid=");
                ids_url = ids_url + lastadid;
            }
        }
        String response = getHttpResponseString(ids_url);
        if (response.length() > 0) {
            int count = Integer.parseInt(response.substring(0, response.indexOf(",")));
            //parse the response into array
            ids = new String[count];
            response = response.substring(response.indexOf(",") + 1);
            while (i < count) {
                if (response.trim().equalsIgnoreCase("")) {
                    break;
                }
                if (response.indexOf(seperator) != -1) {
                    ids[i] = response.substring(0, response.indexOf(seperator));
                    response = response.substring(response.indexOf(seperator) + 1);
                } else {
                    ids[i] = response;
                }
                i++;
            }
        } else {
            throw new MobileException("Invalid Response. Could not read ads.");
        }
        return ids;
    }

    /**
     * First we ask for the number of ids to get first then for the exact ids
     * then api get ads with id
     */
    public void getAds() throws MobileException {
        try {
            FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAdvtDir + LMGlobals.adFileName, Connector.READ_WRITE);
            //the second id saved in the advt file, the end ad's, is the last one shown
            String lastadid = null;
            try {

                if (fc.exists()) {
                    DataInputStream dis = fc.openDataInputStream();
                    String line = dis.readUTF();
                    lastadid = dis.readUTF();
                    dis.close();
                }

            } catch (EOFException eofe) {
            }
            String ids[] = getAdIds(lastadid);
            //Delete old
            if (fc.exists()) {
                fc.delete();
            }
            fc.create();
            DataOutputStream dos = fc.openDataOutputStream();
            //after, call api for each id
            for (int i = 0; i < ids.length; i++) {
                //write to file
                dos.writeUTF(ids[i]);
                getHttpResponseImage(ids[i], adinfo_url + ids[i] + "&info=image");
            }
            dos.flush();
            dos.close();
            fc.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MobileException(ex.getMessage());
        }
    }

    /**
     * Get the images async so thread runs
     */
    public void run() {
        try {
            getAds();
            ((KSplashScreen) startAD).setImageFileName(getAdImageName(1));
            ((KSplashScreen) EndAD).setImageFileName(getAdImageName(2));
            LMGlobals.notAdModel = false;
        } catch (MobileException ex) {
            LMGlobals.notAdModel = true;
            ex.printStackTrace();
        }
    }

    /**
     * return the image promoted by the identifier supplied
     * @param imageNo the identifier of the ad image
     * @return the image
     */
    private Image getAdImage(int imageNo) {
        Image newImage = null;
        byte[] rawbytes = null;
        try {

            String imageName = getReadAdLine(imageNo);
            String fileURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAdvtDir + imageName;
            FileConnection fc = (FileConnection) Connector.open(fileURL,
                    Connector.READ_WRITE);
            if (!fc.exists()) {
            }

            int chunkSize = 512;

            int index = 0;

            int readLength = 0;

            DataInputStream dis = fc.openDataInputStream();

            int length = (int) fc.fileSize();

            rawbytes = new byte[chunkSize];

            do {
                if (rawbytes.length < index + chunkSize) {

                    byte[] newData = new byte[index + chunkSize];

                    System.arraycopy(rawbytes, 0, newData, 0, rawbytes.length);

                    rawbytes = newData;

                }
                readLength = dis.read(rawbytes, index, chunkSize);

                if (readLength > 0) {
                    index += readLength;
                }

            } while (readLength == chunkSize);

            length = index;



            dis.close();
            fc.delete();
            fc.close();

            newImage = javax.microedition.lcdui.Image.createImage(rawbytes, 0, length);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newImage;
    }

    /**
     * return the file URL of the image promoted by the identifier supplied
     * @param imageNo the identifier of the ad image
     * @return the file URL of the image
     */
    private String getAdImageName(int imageNo) {
        String fileURL = "";
        try {
            String imageName = getReadAdLine(imageNo);
            fileURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAdvtDir + imageName;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileURL;
    }

    /**
     * read the advt file
     * read the nth line and return
     * @param lineno the line to read
     * @return the line read
     */
    private String getReadAdLine(int lineno) throws MobileException {

        String lineStore = "";
        try {
            String adURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAdvtDir + LMGlobals.adFileName;
            FileConnection fc = (FileConnection) Connector.open(adURL, Connector.READ);
            if (fc.exists()) {
                DataInputStream dis = fc.openDataInputStream();
                for (int i = 0; i < lineno; i++) {
                    lineStore = dis.readUTF();
                }
                dis.close();
                fc.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return lineStore;
    }
}
