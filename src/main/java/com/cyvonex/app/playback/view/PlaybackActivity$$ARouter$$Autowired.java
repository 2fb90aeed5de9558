/*
 * Fills PlaybackActivity's @Autowired fields from its launch intent, reading one extra per field
 * under the field's own name. Missing string extras set the field to null. The two booleans and
 * scheduleTime fall back to the field's current value.
 */
package com.cyvonex.app.playback.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import org.apache.commons.lang3.math.NumberUtils;

public class PlaybackActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // target must be a PlaybackActivity, or the cast throws.
    PlaybackActivity substitute = (PlaybackActivity)target;
    substitute.classId = substitute.getIntent().getStringExtra("classId");
    substitute.teacherName = substitute.getIntent().getStringExtra("teacherName");
    substitute.studentName = substitute.getIntent().getStringExtra("studentName");
    substitute.studentAvatar = substitute.getIntent().getStringExtra("studentAvatar");
    substitute.teacherAvatar = substitute.getIntent().getStringExtra("teacherAvatar");
    substitute.className = substitute.getIntent().getStringExtra("className");
    substitute.studentId = substitute.getIntent().getStringExtra("studentId");
    substitute.key = substitute.getIntent().getStringExtra("key");
    substitute.role = substitute.getIntent().getStringExtra("role");
    substitute.fromDebug = substitute.getIntent().getBooleanExtra("fromDebug", substitute.fromDebug);
    substitute.isVkRoom = substitute.getIntent().getBooleanExtra("isVkRoom", substitute.isVkRoom);
    substitute.classroom = substitute.getIntent().getStringExtra("classroom");
    // The opening page sends scheduleTime as a String.
    substitute.scheduleTime = NumberUtils.toLong(substitute.getIntent().getStringExtra("scheduleTime"), substitute.scheduleTime);
    substitute.requestUrl = substitute.getIntent().getStringExtra("requestUrl");
  }
}
