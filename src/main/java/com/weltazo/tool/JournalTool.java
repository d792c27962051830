/*
 * Builds a plain-text statistics report over stored post records and writes it to journal.txt in
 * the app's files directory. startJournal drives the run: it resets state and writes header lines,
 * then for each stored APPID it loads that APPID's records, counts them by send status and tallies
 * their events by name. Each step appends lines to the shared write buffer through addWrite, and
 * writeFile flushes that buffer once at the end. Lines passed to the public addWrite before
 * startJournal are discarded by its reset.
 */
package com.weltazo.tool;

import android.content.Context;

import com.weltazo.constant.VariableConfig;
import com.weltazo.database.dao.AppIdDAO;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.AppIdTable;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JournalTool {
    private String Tag=JournalTool.class.getSimpleName();
    private Context context;
    /**
     * Each entry is a JSON object {"event": name, "number": count}, one per distinct event name
     * seen for the current APPID.
     */
    private ArrayList<JSONObject> haveEvent;//有的事件
    /**
     * Starts as a copy of VariableConfig.events and shrinks as events are found, so what remains
     * are configured events with no record for the current APPID.
     */
    private ArrayList<String> noEvent;//没有的事件
    private ArrayList<PostDateTable> fail;//失败的
    private ArrayList<PostDateTable> succees;//成功的
    private ArrayList<PostDateTable> wait;//等待的
    /**
     * When true, writeFile adds to the end of journal.txt; when false, it replaces the file's
     * contents.
     */
    private boolean isAppend;
    private String write="";//要写到文件中的数据

    public JournalTool(Context context,boolean isAppend) {
        this.context = context;
        this.isAppend=isAppend;
        initData();
    }
    private void initData(){
        haveEvent=new ArrayList<>();
        noEvent=new ArrayList<>(VariableConfig.events);
        fail=new ArrayList<>();
        succees=new ArrayList<>();
        wait=new ArrayList<>();
        write="";

    }
    public void startJournal(){
        // The reset lets the same instance run startJournal more than once; without it each report
        // would repeat the previous one's text.
        initData();
        setSDKVersion();
        //所有的APPID 数据
        ArrayList<AppIdTable>appIdTables= AppIdDAO.getAll(context);
        setWriteAppid(appIdTables);

        // PostDataDAO.getAll is evaluated twice here, and a null result is reported as 0.
        addWrite("本次统计数据总条数为："+(PostDataDAO.getAll(context)==null?0:PostDataDAO.getAll(context).size())+" 条");
        addWrite("本次统计清理状态为：true为不清理数据不清理表，false为1000条清理数据200000清理表");
        //按APPID分别统计
        for (AppIdTable table:appIdTables){
            addWrite("\n");
            addWrite("根据APPID统计细则");
            addWrite(table.getAppid()+":");
            // Per-APPID reset, so events found under one APPID neither raise another's counts nor
            // remove names from another's missing list.
            haveEvent=new ArrayList<>();
            noEvent=new ArrayList<>(VariableConfig.events);
            setReslut(PostDataDAO.getAllByGameAppID(context,table.getAppid()));
        }
        writeFile();
    }

    /**
     * 写到文件 journal.txt（应用的 files 目录），isAppend 为 true 时接在上次的后面
     */
    private void writeFile(){
        try {
            // FileWriter creates the file if it is absent; an IOException is only printed, and the
            // caller is not told.
            FileWriter writer=new FileWriter(new File(context.getFilesDir(),"journal.txt"),isAppend);
            writer.write(write);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置结果显示
     */
    private void setReslut(ArrayList<PostDateTable>list){
        // A null or empty list writes one line and skips setSendStatu, so no status totals or
        // event lists are printed for that APPID.
        if (list==null){
            addWrite("数据为null");
            return;
        }
        if (list.size()==0){
            addWrite("数据为条数为0");
            return;
        }

        addWrite("本次统计数据条数为："+list.size());
        setSendStatu(list);
    }

    /**
     * 谁谁谁的appid有事件
     */
    private void setWriteAppid( ArrayList<AppIdTable> list){
        // Example: APPIDs "a1" and "b2" give "  a1  b2", each prefixed by two spaces.
        String write="";
        for (AppIdTable table:list){
            write+="  "+table.getAppid();
        }
        addWrite("本次统计数据APPID为："+write);
    }

    /**
     * 按发送状态统计成功、失败、等待的条数，并列出接入和未接入的事件
     */
    private void setSendStatu(ArrayList<PostDateTable>list){
        // These lists are shared fields, so they must be cleared for each APPID or its totals
        // would include the previous APPID's records.
        fail.clear();
        succees.clear();
        wait.clear();
        //清空数据
        for (PostDateTable table:list){
            // A record with any other sendType is left out of the three totals, but its event is
            // still tallied by tallyEvent.
            if (table.sendType== SendType.FAIL){
                fail.add(table);
            }else if (table.sendType==SendType.SUCCESSS){
                succees.add(table);
            }else if (table.sendType==SendType.WAIT){
                wait.add(table);
            }
            tallyEvent(table);
        }
        addWrite("本次截止成功： "+succees.size()+"条");
        addWrite("本次截止失败： "+fail.size()+"条");
        addWrite("还有： "+wait.size()+"条未发送（PS：详情将最后打印）");
        addWrite("接入事件有:");
        addWrite(chanArrToStHas(haveEvent));
        addWrite("未接入事件有:");
        addWrite(chanArrToSt(noEvent));
    }

    /**
     * 将事件名列表拼成一行文字
     */
    private String chanArrToSt(ArrayList<String>list){
        String write="";
        // With an empty list only the message is returned; otherwise each name is followed by " |
        // ", e.g. [x, y] gives "x | y | ".
        if (list.size()==0){
            write= "没有发现接入事件，请检查";
        }
        for (String s:list){
            write+=s+" | ";
        }
        return write;
    }
    private String chanArrToStHas(ArrayList<JSONObject>list){
        String write="";
        if (list.size()==0){
            write= "没有发现接入事件，请检查";
        }
        for (JSONObject json:list){
            try {
                // Example: {"event":"login","number":3} becomes "login(3)|". An entry missing
                // either key is skipped after its stack trace is printed.
                write+=json.getString("event")+"("+json.getInt("number")+")|";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return write;
    }

    /**
     * 累计该条数据的事件次数，首次出现的事件从未接入事件中移除
     */
    private void tallyEvent(PostDateTable table){
        try {
            // A record whose data is not JSON or lacks "event" throws here and is not tallied,
            // though it was already placed in a status list.
            String event=new JSONObject(table.getData()).getString("event");
            JSONObject json=new JSONObject();
            boolean isSave=false;
            // Linear search by name; a match is incremented in place, because haveEvent holds the
            // objects themselves.
            for (int i=0;i<haveEvent.size();i++){
                if (haveEvent.get(i).getString("event").equals(event)){
                    haveEvent.get(i).put("number",haveEvent.get(i).getInt("number")+1);
                    isSave=true;
                    break;
                }
            }
            if (!isSave){
                json.put("event",event);
                json.put("number",1);
                haveEvent.add(json);
                // Runs only on an event's first occurrence. Example: three records with event
                // "pay" give one entry with number 3, and "pay" leaves noEvent on the first.
                noEvent.remove(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部指定SDK版本
     */
    private void setSDKVersion(){
        addWrite("sdkVersion: "+VariableConfig.SDK_VERSION);
        addWrite("time: "+
                DeviceUtil.getOffsetTime());

    }

    /**
     * 添加要写的
     * @param text 要追加的一行文字
     */
    public void addWrite(String text){
        // Each call adds exactly one line ending in "\n", so passing "\n" produces a blank line.
        write+=text+"\n";
    }
}
