/*
 * Renders alert-message rows: an icon chosen by message type code, a title looked up in typeNames,
 * a formatted time and the message text. The constructor fills the code-to-title map once per
 * adapter. convert sets the icon first and then reads the map for each row.
 */
package com.jalvera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jalvera.domain.entity.AlertMessage;
import com.jalvera.ui.R;
import com.jalvera.util.DateTimeUtil;
import com.jalvera.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterAdapter extends CommonAdapters<AlertMessage> {

	private Context context;
	/**
	 * Title for each message type code. Codes 21 and 26 to 30 have no entry, and 23 and 24 share
	 * one title.
	 */
	Map<Integer, String> typeNames = new HashMap<Integer, String>();

	/**
	 * The map is rebuilt for each new adapter instance.
	 */
	public MessageCenterAdapter(Context context, List<AlertMessage> data) {
		super(context, data, R.layout.activity_message_center_list_item);
		this.context = context;
		// Keys are the integers returned by AlertMessage.getMsgtype().
		typeNames.put(0, "其他");
		typeNames.put(1, "告警");
		typeNames.put(2, "报警");
		typeNames.put(3, "点火启动");
		typeNames.put(4, "车辆故障");
		typeNames.put(5, "车辆超速");
		typeNames.put(6, "低电压");
		typeNames.put(7, "断电");
		typeNames.put(8, "保养");
		typeNames.put(9, "年审到期");
		typeNames.put(10, "保险到期");
		typeNames.put(11, "市场活动");
		typeNames.put(12, "个人消息");
		typeNames.put(13, "碰撞告警");
		typeNames.put(14, "设备被拆");
		typeNames.put(15, "未关门窗");
		typeNames.put(16, "大灯未关");
		typeNames.put(17, "服务费到期");
		typeNames.put(18, "修改密码");
		typeNames.put(19, "预约启动功能推荐");
		typeNames.put(20, "预约启动");
		typeNames.put(22, "客户被删");
		typeNames.put(23, "预约保养");
		typeNames.put(24, "预约保养");
		typeNames.put(25, "入侵告警");
		typeNames.put(31, "围栏告警");
	}

	@Override
	@SuppressLint("NewApi")
	public void convert(ViewHolder viewHolder, AlertMessage alertMessage, int position) {
		// Codes 1, 2, 8 to 12, 23 and 24 fall to default, which clears the image a recycled row
		// may still show.
		switch (alertMessage.getMsgtype()) {
		case 0:
			// 其他
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.other);
			break;
		case 3:
			// 点火启动
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_turn_on);
			break;
		case 4:
			// 故障
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_fault);
			break;
		case 25:
			// 入侵告警
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_warning);
			break;
		case 5:
			// 超速
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_speed_limit);
			break;
		case 6:
			// 低电压
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_ow_voltage);
			break;
		case 7:
			// 断电
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_power_off);
			break;
		// Code 21 gets an icon but has no title in typeNames, so its row shows the fallback title.
		case 21:
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_im);
			break;
		case 13:
			// 碰撞
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.new_message_crash);
			break;
		case 14:
			// 设备拆除
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_divice_turn_down);
			break;
		case 15:
			// 未关门窗
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_door_window);
			break;
		case 16:
			// 大灯未关
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_lamp);
			break;
		case 17:
			// 服务费到期
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_service_expire);
			break;
		case 18:
			// 修改密码
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_password);
			break;
		case 19:
			// 预约启动功能推荐
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.message_recommond);
			break;
		case 20:
			// 预约启动
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.new_message_apply_start);
			break;
		case 22:
			// 客户被删
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.new_message_customer_delete);
			break;
		case 31:
			// 围栏告警
			viewHolder.setImageResrouce(R.id.imageView, R.drawable.customer_enclosure);
			break;
		default:
			viewHolder.setImageResrouce(R.id.imageView, 0);
			break;
		}
		// Map.get returns null for codes without an entry. Those rows, like any whose title
		// StringUtils.isEmpty rejects, show the code-0 title instead.
		String type = typeNames.get(alertMessage.getMsgtype());
		if (StringUtils.isEmpty(type))type = "其他";
		viewHolder.setText(R.id.title, type);
		viewHolder.setText(R.id.time, DateTimeUtil.getShowTime(alertMessage.getTime()));
		viewHolder.setText(R.id.content, alertMessage.getMessage());
	}
}
