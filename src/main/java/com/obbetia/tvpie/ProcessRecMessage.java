/*
 * Turns remote play, control and program-list requests into calls on a CallPlayer helper. For
 * on-demand requests, the media entries for an id are fetched from ServerEngine and reshaped into
 * a MicroMsgMedia, or a PlayItem list, with one Resolution per source. Live, plain URL, key and
 * image requests go to the player with no lookup. Program lists are merged into one static list
 * shared by every instance. A background task deduplicates that list and sorts it by start time,
 * then the main thread saves the earliest item's room id and starts monitoring.
 */
package com.obbetia.tvpie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.obbetia.tvpie.order.AppointedLiveMonitor;
import com.obbetia.tvpie.order.ProcessProgram;
import com.obbetia.tvpie.order.ProgramItem;
import com.obbetia.tvpie.player.CallPlayer;
import com.obbetia.tvpie.pojo.PlayItem;
import com.obbetia.tvpie.pojo.Resolution;
import com.obbetia.tvpie.pojo.SegmentItem;
import com.obbetia.tvpie.pojo.Segments;
import com.obbetia.tvpie.pojo.ServerEngine;
import com.obbetia.tvpie.pojo.SingleMediaItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcessRecMessage {
	private static final String TAG = "ProcessRecMessage"; 
	private Context mContext;
	private CallPlayer mCallPlayer;
	private AppointedLiveMonitor mAppointedLiveMonitor;
	private ProcessProgram mProcessProgram;
	
	/**
	 * Static, so every instance merges into the same list. Although the list is synchronized, the
	 * merge, dedupe, sort and read steps hold its lock so that each runs as one unit.
	 */
	private static List<ProgramItem> programList = Collections.synchronizedList(new ArrayList<ProgramItem>());
	
	public ProcessRecMessage(Context context) {
		mContext = context;

		// Every process method goes through this helper, so it is set up once here.
		mCallPlayer = CallPlayer.getInstance(mContext);
	}
	
	//通过id回去媒资信息，并转化为参数给的格式
	private MicroMsgMedia getMediaInfoById(String id, String tvname, String mUrl, int index, long seektotime, boolean iscinema,boolean needParse) {
		// Builds the player payload for an id. With no server entries, the returned media is
		// empty. A segment of 1 gives a single item that carries every source's URL. A segment
		// above 1 gives one item per episode. A null segment leaves the media empty.
		MicroMsgMedia media = new MicroMsgMedia();
		List<SingleMediaItem> singleMediaItemList = ServerEngine.getInstance().getSingleMediaItemList(id);
		if(singleMediaItemList == null || singleMediaItemList.size() <= 0){
			return media;
		}
		SingleMediaItem mSingleMediaItem = singleMediaItemList.get(0);
		String segment = mSingleMediaItem.getSegment();
		Log.d(TAG, "mSingleMediaItem is===>"+mSingleMediaItem.toString());
		if(segment != null && Integer.valueOf(segment) == 1){ //非剧集
			MicroMsgMediaItem item = new MicroMsgMediaItem();
			item.setId(id);
			item.setUrl(mSingleMediaItem.getUrl());
			item.setTitle(tvname);
			item.setNeedParse(needParse);
			// Each server entry adds one key, named by its source. Entries from sources A and B
			// give two keys. A repeated source overwrites its earlier entry, so the last one wins.
			Map<String, Resolution> map = new HashMap<String, Resolution>();
			for(SingleMediaItem mItem : singleMediaItemList){
				Resolution mResolution = new Resolution();
				mResolution.sourceUrl = mItem.getUrl();
				mResolution.superUrl = null;
				mResolution.normalUrl = null;
				mResolution.highUrl = null;
				map.put(mItem.getSource(),mResolution);
			}
			item.setResolution(map);
			List<MicroMsgMediaItem> list = new ArrayList<MicroMsgMediaItem>();
			list.add(item);
			
			// The id is returned unchanged, so the sender can match the reply to its request.
			media.setId(id); //OTT传过来什么id我就传回去什么id
			Log.d(TAG, "name  is===>"+mSingleMediaItem.getTitle());
			media.setName(tvname);
			media.setIndex(index);
			media.setPosition(seektotime);
			media.setCinema(iscinema);
			media.setNeedParse(needParse);
			media.setCategory(mSingleMediaItem.getCategory_name());
			media.setThumb(mSingleMediaItem.getThumb());
			media.setList(list);
		}else if(segment != null && Integer.valueOf(segment) > 1){
			SegmentItem mSegmentItem;
			List<Segments> mSegmentsList = new ArrayList<Segments>();
			for(SingleMediaItem mSegmentsItem : singleMediaItemList){
				Segments mSegments = new Segments();
				// Episode lists are fetched for each source, keyed by the entry's segment, v_id
				// and source.
				List<SegmentItem> mSegmentItemList = ServerEngine.getInstance().getSeriesInfo(mSegmentsItem.getSegment(), mSegmentsItem.getV_id(), mSegmentsItem.getSource());
				mSegments.source = mSegmentsItem.getSource();
				mSegments.segmentItems = mSegmentItemList;
				mSegments.size = mSegmentItemList.size();
				mSegmentsList.add(mSegments);
			}
			
			List<MicroMsgMediaItem> list = new ArrayList<MicroMsgMediaItem>();
			// Only the first source builds items here. If it has 20 episodes, the list gets 20
			// items, each with a one-key map for that source alone.
			for(int i = 0; i < mSegmentsList.get(0).size; i++){
				Map<String, Resolution> map = new HashMap<String, Resolution>();
				mSegmentItem = mSegmentsList.get(0).segmentItems.get(i);
				
				MicroMsgMediaItem mmItem = new MicroMsgMediaItem();
				mmItem.setId(id);
				mmItem.setTitle(mSegmentItem.getTitle());
				mmItem.setUrl(mSegmentItem.getUrl());
				mmItem.setNeedParse(needParse);
				Resolution mResolution = new Resolution();
				mResolution.sourceUrl = mSegmentItem.getUrl();
				Log.d(TAG, "source in segments is===>"+mSegmentsList.get(0).source);
				Log.d(TAG, "url in segments is===>"+mSegmentItem.getUrl());
				map.put(mSegmentsList.get(0).source, mResolution);
				mmItem.setResolution(map);
				list.add(mmItem);
			}
			
			media.setId(id);
			media.setName(tvname);
			media.setIndex(index);
			media.setPosition(seektotime);
			media.setCinema(iscinema);
			media.setNeedParse(needParse);
			media.setCategory(mSingleMediaItem.getCategory_name());
			media.setThumb(mSingleMediaItem.getThumb());
			media.setList(list);
		}
		return media;
	}

	//通过id回去媒资信息，并转化为参数给的PlayItem格式
	private List<PlayItem> processInfoFromId(String id, boolean needParse, boolean addHistory, boolean iscinema) {
		// Same lookup as getMediaInfoById, but it yields PlayItems. In the series case, each
		// episode's map gathers that episode from all sources.
		List<PlayItem> pList = new ArrayList<PlayItem>();
		List<SingleMediaItem> singleMediaItemList = ServerEngine.getInstance().getSingleMediaItemList(id);
		List<SegmentItem> mSegmentItemList = null;
		if(singleMediaItemList == null || singleMediaItemList.size() <= 0){
			return pList;
		}
		SingleMediaItem mSingleMediaItem = singleMediaItemList.get(0);
		String segment = mSingleMediaItem.getSegment();
		if(segment != null && Integer.valueOf(segment) == 1){ //非剧集
			PlayItem item = new PlayItem();
			item.setId(id);
			item.setUrl(mSingleMediaItem.getUrl());
			item.setName(mSingleMediaItem.getTitle());
			// A single-segment entry is always tagged as a movie ("dy"), whatever its server
			// category.
			item.setCategory("dy"); //电影
			item.setCinema(iscinema);
			item.setNeedParse(needParse);//false:直连/true:去解析
			item.setAddHistory(addHistory);
			Map<String, Resolution> map = new HashMap<String, Resolution>();
			for(SingleMediaItem mItem : singleMediaItemList){
				Resolution mResolution = new Resolution();
				mResolution.sourceUrl = mItem.getUrl();
				mResolution.superUrl = null;
				mResolution.normalUrl = null;
				mResolution.highUrl = null;
				map.put(mItem.getSource(),mResolution);
			}
			item.setMap(map);
			pList.add(item);
		}else if(segment != null && Integer.valueOf(segment) > 1){
			List<Segments> mSegmentsList = new ArrayList<Segments>();
			for(SingleMediaItem mSegmentsItem : singleMediaItemList){
				Segments mSegments = new Segments();
				mSegmentItemList = ServerEngine.getInstance().getSeriesInfo(mSegmentsItem.getSegment(), mSegmentsItem.getV_id(), mSegmentsItem.getSource());
				Log.d(TAG, "segmentItems seize is===>"+mSegmentItemList.size());
				mSegments.source = mSegmentsItem.getSource();
				mSegments.segmentItems = mSegmentItemList;
				mSegmentsList.add(mSegments);
			}
			
			// The episode count comes from the first source. For episode i, the same index i is
			// read from every other source's list. With i = 3, the fourth episode of each source
			// fills the map.
			for(int i = 0; i < mSegmentsList.get(0).segmentItems.size(); i++){
				PlayItem mPlayItem = new PlayItem();
				Map<String, Resolution> map = new HashMap<String, Resolution>();
				SegmentItem sItem = mSegmentsList.get(0).segmentItems.get(i);
				
				// Episodes carry their own v_id here, not the requested id, unlike the single-item
				// branch.
				mPlayItem.setId(sItem.getV_id());
				mPlayItem.setName(sItem.getTitle());
				mPlayItem.setUrl(sItem.getUrl());
				
				// one resolution entry per source for this episode
				for(int j = 0; j < mSegmentsList.size(); j++){
					Resolution mResolution = new Resolution();
					mResolution.sourceUrl = mSegmentsList.get(j).segmentItems.get(i).getUrl();
				map.put(mSegmentsList.get(j).source, mResolution);
				}
				
				mPlayItem.setMap(map);
				pList.add(mPlayItem);
			}
		}
		return pList;
	}	

    /**
     * Plays on-demand content in cinema mode and parsed. A seektotime of "0" starts at the
     * beginning. Any other value must match "yyyy-MM-dd HH:mm:ss", and the resume position is now
     * minus that time: a start ten minutes ago gives 600000 ms. If parsing fails, the exception is
     * caught and nothing is played.
     */
    public void processCinemaOTTRec(String id, String url, String tvname, String index, String seektotime) {
        Log.d(TAG, "===>processCinemaOTTRec");
        MicroMsgMedia medias;
        long mseektotime;
        try {
            if ("0".equals(seektotime)) {
                mseektotime = 0;
            } else {
                // simpleDateFormat is declared further down, but field initializers run before the
                // constructor body, so it is set by the time this runs.
                long mtime = simpleDateFormat.parse(seektotime).getTime();
                mseektotime = System.currentTimeMillis() - mtime;
            }
            Log.d(TAG, "seekTime is===>" + mseektotime);
            // The same index string is parsed once for the media and again to pick the starting
            // item.
            medias = getMediaInfoById(id, tvname, url, Integer.valueOf(index), mseektotime, true, true);
            mCallPlayer.callMediaPlayer(medias, Integer.valueOf(index));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Live channels skip the server lookup. The PlayItem is built straight from the request, with
     * no parsing, no history and no cinema mode.
     */
    public void processLiveRec(String url, String id, String name) {
        PlayItem item = new PlayItem();
        item.setId(id);
        item.setUrl(url);
        item.setName(name);
        item.setCategory("live"); //电视
        item.setAddHistory(false);
        item.setNeedParse(false);
        item.setCinema(false);
        mCallPlayer.callLivePlayer(item);
    }

    public void processOTTRecDirect(String url, String id, String name, String index) {
        // Non-cinema on-demand play from position 0, with parsing on.
        MicroMsgMedia medias = getMediaInfoById(id, name, url, Integer.valueOf(index), 0, false, true);
        mCallPlayer.callMediaPlayer(medias, Integer.valueOf(index));
    }

    public void processUrlCommonRec(String url, String name, boolean needParse) {
        // A plain URL is sent with the fixed id "1000" and the movie category "dy".
        mCallPlayer.callCommonPlayer(url, "1000", name, "dy", needParse, true); //电影
    }

    public void processOTTCinema(String url, String id, String name, String index) {
        // Same as processOTTRecDirect, except that cinema mode is on.
        MicroMsgMedia medias = getMediaInfoById(id, name, url, Integer.valueOf(index), 0, true, true);
        mCallPlayer.callMediaPlayer(medias, Integer.valueOf(index));
    }
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public void processAddEPGRec(String openid) {
		// ProcessProgram is created on first use and reused afterwards. The background task below
		// relies on it not being null.
		if (mProcessProgram == null) {
			mProcessProgram = new ProcessProgram(mContext);
		}
		// The open id is stored before the fetch starts, so it is kept even if the fetch fails.
		mProcessProgram.saveProgramOpenId(openid);

		// doInBackground runs the network fetch and list work off the main thread. onPostExecute
		// then runs on the main thread to save the room id and start monitoring.
		new AsyncTask<String, Void, Void>() {
			
			@Override
			protected Void doInBackground(String... params) {
				List<ProgramItem> pList;
				try {
					// The fetched items are added to what earlier calls left in the shared list,
					// so the list grows across requests. A null result adds nothing, but the
					// existing list is still deduplicated and re-sorted.
					pList = mProcessProgram.getProgramList(openid);//这里获取到具体的节目单列表
					synchronized (programList) {
						if(pList != null){
							programList.addAll(pList);
						}
						// remove duplicates, then sort by start time
						Set<ProgramItem> set = new HashSet<ProgramItem>();
						set.addAll(programList);
						programList.clear();
						programList.addAll(set);
						// Orders by start time parsed as "yyyy-MM-dd HH:mm": a 19:30 start sorts
						// before a 20:00 one on the same day. If either time fails to parse, flag
						// stays 0 and the two items count as equal.
						Collections.sort(programList, new Comparator(){
							  public int compare(Object o1, Object o2) {  
								  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								    ProgramItem e1=(ProgramItem) o1;
								    ProgramItem e2=(ProgramItem) o2;
								    Date startTime = null;
								    Date endTime = null;
								    int flag=0;
									try {
										startTime = simpleDateFormat.parse(e1.getStarttime());
										endTime = simpleDateFormat.parse(e2.getStarttime());
										flag = startTime.compareTo(endTime);
									} catch (ParseException e) {
										e.printStackTrace();
									}
							    
								    return flag;
							  }   
								});
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				for(ProgramItem item : programList){
					Log.d(TAG, "startTime is===>"+item.getStarttime());
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Log.d(TAG, "programList is===>"+programList.size());
				if (programList != null) {
					try {
						synchronized (programList) {
							// After the sort, index 0 holds the earliest start, and its room id is
							// the one saved.
							int size = programList.size();
							if (size > 0) {
								saveRoomId(mContext, programList.get(0).getRoom_id());
								Log.d("renrui", "epgid after get is===>"+programList.get(0).getEpgid());
							
								if(mAppointedLiveMonitor == null){
									// The monitor is fetched on first need and kept for later
									// calls.
									mAppointedLiveMonitor = AppointedLiveMonitor.getInstance(mContext);
								}
								for(ProgramItem item : programList){
									Log.d("renrui", "tvname is===>"+item.getTvname());
									Log.d("renrui", "pgname is===>"+item.getPgname());
									Log.d("renrui", "epg id in for  is===>"+item.getEpgid());
								}
								// The whole shared list and the same ProcessProgram are passed on,
								// so the monitor sees every program merged so far.
								mAppointedLiveMonitor.startMonitorByRecMsg(programList, mProcessProgram);
							
							}
						}
					} catch (Exception e) {
						Log.d(TAG, "===>processAddEPGRec Exception");
						e.printStackTrace();
					}
				}
			}
		}.execute("");
	}
	
	
	public void processKeyEvent(String keyCode) {
		// The key code string is passed through unchanged.
		mCallPlayer.simulateKey(keyCode);
	}
	public void processImageFromHttpServer(final String url, final String title, final String type) {
		// Image requests go straight to the player without any server lookup.
		mCallPlayer.callImagePlayer(url, title, type);
	}
	private void saveRoomId(Context context, String room_id) {
		// The room id goes into the "program_openId" preferences under "roomId". commit writes
		// synchronously, and here it runs on the main thread.
		SharedPreferences pushinfo = context.getSharedPreferences("program_openId", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = pushinfo.edit();
		mEditor.putString("roomId", room_id);
		mEditor.commit();
	}
	
}
