/*
 * Holds the settings for one request as plain mutable fields, with getters and setters that store
 * values unchecked. Host and port are strings. Two timeouts sit alongside the text, file and path
 * strings and the integer options for speaker, format, pitch, speed, volume, flags, content type,
 * charset and language, plus an audio file with an offset. Only the constructor sets defaults.
 */
package com.ralmevel.api;

public class PttsnetBean
{
    private String host;
    private String port;
    private int connection_timeout;
    private int read_timeout;
    private String text;
    private String file;
    private String path;
    private int language;
    private int speakerid;
    private int sformat;
    private int pitch;
    private int speed;
    private int volume;
    private int nflag;
    private int content_type;
    private int charset;
    private String audio_file;;
    private int audio_offset;


    public int getLanguage()
    {
            return language;
    }

    public void setLanguage(int language) {
            this.language = language;
    }

    public String getAudio_file() {
            return audio_file;
    }

    public void setAudio_file(String audio_file) {
            this.audio_file = audio_file;
    }

    public int getAudio_offset() {
            return audio_offset;
    }

    public void setAudio_offset(int audio_offset) {
            this.audio_offset = audio_offset;
    }

    public int getCharset() {
            return charset;
    }

    public void setCharset(int charset) {
            this.charset = charset;
    }

    public int getContent_type() {
            return content_type;
    }

    public void setContent_type(int content_type) {
            this.content_type = content_type;
    }


    // 생성자
    public PttsnetBean()
    {
            // Host, port, text, file and path start as null, while audio_file starts as an empty
            // string, so a null check and an empty check are not interchangeable between them.
            host = null;
            port = null;
            // The timeouts default to 3 and 60; passed unchanged to Communicator.connect, they
            // would give 3000 ms and 60000 ms.
            connection_timeout = 3;
            read_timeout = 60;
            text = null;
            file = null;
            path = null;
            language = 0;
            // Speaker 6 and format 0x0221 are the preset values; no setter range-checks them.
            speakerid = 6;
            sformat = 0x0221;
            // pitch, speed and volume start at -1, which differs from every non-negative setting;
            // the bean does not interpret it.
            pitch = -1;
            speed = -1;
            volume = -1;
            nflag = 0x0000;
            content_type = 0;
            charset = 0;
            audio_file = "";
            audio_offset = 0;
    }


    public int getConnection_timeout()
    {
            return connection_timeout;
    }



    /**
     * Like every setter here, this accepts any int, including 0 or negative values.
     */
    public void setConnection_timeout(int i)
    {
            connection_timeout = i;
    }



    public String getHost()
    {
            return host;
    }



    public void setHost(String s)
    {
            host = s;
    }

    public int getNflag() {
            return nflag;
    }

    public void setNflag(int nflag) {
            this.nflag = nflag;
    }

    public String getFile()
    {
            return file;
    }



    public void setFile(String s)
    {
            file = s;
    }



    public String getPath()
    {
            return path;
    }



    public void setPath(String s)
    {
            path = s;
    }



    public int getPitch()
    {
            return pitch;
    }



    public void setPitch(int i)
    {
            pitch = i;
    }



    public String getPort()
    {
            return port;
    }



    public void setPort(String s)
    {
            port = s;
    }



    public int getRead_timeout()
    {
            return read_timeout;
    }



    public void setRead_timeout(int i)
    {
            read_timeout = i;
    }



    public int getSformat()
    {
            return sformat;
    }



    public void setSformat(int i)
    {
            sformat = i;
    }



    public int getSpeakerid()
    {
            return speakerid;
    }



    public void setSpeakerid(int i)
    {
            speakerid = i;
    }



    public int getSpeed()
    {
            return speed;
    }



    public void setSpeed(int i)
    {
            speed = i;
    }



    public String getText()
    {
            return text;
    }



    public void setText(String s)
    {
            text = s;
    }



    public int getVolume()
    {
            return volume;
    }



    public void setVolume(int i)
    {
            volume = i;
    }

}
