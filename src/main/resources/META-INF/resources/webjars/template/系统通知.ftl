<p>${name!}，您好：</p>
<p>系统通知：${message!}</p>
