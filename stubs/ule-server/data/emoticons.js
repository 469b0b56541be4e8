{"path":"http://localhost:17080/emoticon/","items":[
{"type":"default","image":"smile.png","code":"[微笑]","mean":"微笑","default":"1"},
{"type":"default","image":"laugh.png","code":"[大笑]","mean":"大笑","default":"1"},
{"type":"default","image":"cry.png","code":"[流泪]","mean":"流泪","default":"1"},
{"type":"default","image":"good.png","code":"[赞]","mean":"赞","default":"1"}
]}
