-- First-start data, run once by EntityPlugin after schema.sql. Statements end with ';' at the end of a line.
-- The admin account (user name admin, password admin); INI_FLAG 1 skips the first-run profile dialog.
INSERT INTO USER_TABLE (USER_NAME, PASSWORD, AUTO_LOGIN, U_ADMIN, WORD_CATE_START, WORD_CATE_TOP, MODE_ENABLE,
  STEP_ENABLE, CUR_MODE, SEG_ENABLE, SUB_FLAG, WORD_FLAG, TARGET_VOICE, TARGET_RATE, BASE_VOICE, BASE_RATE, TTS_VOLUME,
  AV_RATE, VOLUME, MUTE, INI_FLAG)
  VALUES ('admin', 'admin', 0, 1, 1, 8, 0, 0, -1, 0, 0, 0, '', '4', '', '4', 100, '4', 100, 0, 1);
-- The default run modes (USER_ID -1, ids 1..3 in a fresh database), which UserModel.setDefaultMode copies to
-- every new user. GROUP_NUM, SUB_GROUP, LOOP_GROUP and FRAG_GROUP are what RunModeEntity.confirm() gives.
INSERT INTO RUN_MODE (USER_ID, FLAGS, M_SEQUENCE, CATEGORY, KIND, M_NAME) VALUES
  (-1, 1, 1, 0, 0, 'Listen'), (-1, 1, 2, 0, 0, 'Listen and learn'), (-1, 1, 3, 0, 0, 'Repeat slowly');
INSERT INTO RUN_MODE_ITEM (MODE_ID, M_SEQUENCE, GROUP_TYPE, KIND, ITEM_ID, FLAGS, RATE, I_COUNT, SILENCE, GROUP_NUM,
  SUB_GROUP, LOOP_GROUP, FRAG_GROUP) VALUES
  (1, 1, 'play', 'play', 'av', 1, 0, 1, 0, 0, 0, 0, 0),
  (2, 1, 'play', 'play', 'av', 1, 0, 1, 1, 0, 0, 0, 0),
  (2, 2, 'text', 'text', 'textt', 1, 0, 1, 0, 1, 0, 0, 0),
  (2, 3, 'dict', 'basicexplain', 'worditem', 1, 0, 1, 0, 2, 0, 0, 0),
  (2, 4, 'dict', 'basicexplain', 'explains', 1, 0, 1, 0, 2, 0, 0, 0),
  (2, 5, 'sep', 'sep', 'sep', 1, 0, 1, 1, 3, 0, 0, 0),
  (3, 1, 'play', 'play', 'av', 1, 0, 1, 0, 0, 0, 0, 0),
  (3, 2, 'play', 'sep', 'sep', 1, 0, 1, 2, 0, 1, 0, 0),
  (3, 3, 'play', 'play', 'av', 1, 3, 2, 1, 0, 1, 1, 0),
  (3, 4, 'text', 'text', 'textt', 1, 0, 1, 0, 1, 0, 0, 0),
  (3, 5, 'dict', 'basicexplain', 'worditem', 1, 0, 2, 0, 2, 0, 0, 0),
  (3, 6, 'dict', 'basicexplain', 'spell', 1, 0, 1, 0, 2, 0, 0, 0),
  (3, 7, 'dict', 'basicexplain', 'explains', 1, 0, 1, 0, 2, 0, 0, 0),
  (3, 8, 'dict', 'sep', 'sep', 1, 0, 1, 1, 2, 1, 0, 0);
-- The admin's own copies of the default modes, made as UserModel.setDefaultMode makes them (the admin is user 1).
INSERT INTO RUN_MODE (USER_ID, FLAGS, M_SEQUENCE, CATEGORY, KIND, M_NAME)
  SELECT 1, FLAGS, M_SEQUENCE, CATEGORY, KIND, M_NAME FROM RUN_MODE WHERE USER_ID = -1;
INSERT INTO RUN_MODE_ITEM (MODE_ID, M_SEQUENCE, GROUP_TYPE, KIND, ITEM_ID, FLAGS, RATE, I_COUNT, SILENCE, GROUP_NUM,
  SUB_GROUP, LOOP_GROUP, FRAG_GROUP)
  SELECT n.ID, i.M_SEQUENCE, i.GROUP_TYPE, i.KIND, i.ITEM_ID, i.FLAGS, i.RATE, i.I_COUNT, i.SILENCE, i.GROUP_NUM,
  i.SUB_GROUP, i.LOOP_GROUP, i.FRAG_GROUP FROM RUN_MODE_ITEM i, RUN_MODE d, RUN_MODE n
  WHERE i.MODE_ID = d.ID AND d.USER_ID = -1 AND n.USER_ID = 1 AND n.M_SEQUENCE = d.M_SEQUENCE;
-- The word category list shown in the user dialogs.
INSERT INTO WORD_TABLE_CATEGORY (CATEGORY, C_NAME) VALUES
  (1, '1 Basic'),
  (2, '2 Elementary'),
  (3, '3 Pre-intermediate'),
  (4, '4 Intermediate'),
  (5, '5 Upper-intermediate'),
  (6, '6 Advanced'),
  (7, '7 Proficient'),
  (8, '8 Expert');
-- A small English dictionary. W_XML is the fragment DbDict wraps in <wordblock>, with no whitespace between elements.
INSERT INTO DICT (DICT_ID, WORD_ITEM, W_XML) VALUES
  (1, 'a', '<ipa>ə</ipa><posf>art.</posf><explains>one; any</explains>'),
  (1, 'a lot of', '<ipa>ə lɒt əv</ipa><posf>phr.</posf><explains>many; much</explains>'),
  (1, 'and', '<ipa>ænd</ipa><posf>conj.</posf><explains>joins words or sentences</explains>'),
  (1, 'apple', '<ipa>ˈæpl</ipa><posf>n.</posf><explains>a round fruit with red or green skin</explains>'),
  (1, 'apply', '<ipa>əˈplaɪ</ipa><posf>v.</posf><explains>to ask formally for something</explains><explains>to use something in a situation</explains>'),
  (1, 'at', '<ipa>æt</ipa><posf>prep.</posf><explains>in or near a place or time</explains>'),
  (1, 'big', '<ipa>bɪɡ</ipa><posf>adj.</posf><explains>large in size</explains>'),
  (1, 'book', '<ipa>bʊk</ipa><posf>n.</posf><explains>printed pages fixed together in a cover</explains>'),
  (1, 'cat', '<ipa>kæt</ipa><posf>n.</posf><explains>a small animal with soft fur, kept as a pet</explains>'),
  (1, 'day', '<ipa>deɪ</ipa><posf>n.</posf><explains>a period of 24 hours</explains><explains>the time when it is light</explains>'),
  (1, 'dog', '<ipa>dɒɡ</ipa><posf>n.</posf><explains>an animal kept as a pet or for guarding</explains>'),
  (1, 'down', '<ipa>daʊn</ipa><posf>adv.</posf><explains>to or at a lower place</explains>'),
  (1, 'eat', '<ipa>iːt</ipa><posf>v.</posf><explains>to put food in your mouth and swallow it</explains>'),
  (1, 'english', '<ipa>ˈɪŋɡlɪʃ</ipa><posf>n.</posf><explains>the language of England, the USA and many other countries</explains>'),
  (1, 'every', '<ipa>ˈevri</ipa><posf>det.</posf><explains>each one of a group</explains>'),
  (1, 'friend', '<ipa>frend</ipa><posf>n.</posf><explains>a person you know well and like</explains>'),
  (1, 'get', '<ipa>ɡet</ipa><posf>v.</posf><explains>to receive or obtain</explains>'),
  (1, 'get up', '<ipa>ɡet ʌp</ipa><posf>phr. v.</posf><explains>to rise from bed</explains>'),
  (1, 'go', '<ipa>ɡəʊ</ipa><posf>v.</posf><explains>to move from one place to another</explains>'),
  (1, 'good', '<ipa>ɡʊd</ipa><posf>adj.</posf><explains>of a high standard; pleasant</explains>'),
  (1, 'hello', '<ipa>həˈləʊ</ipa><posf>int.</posf><explains>a greeting</explains>'),
  (1, 'home', '<ipa>həʊm</ipa><posf>n.</posf><explains>the place where you live</explains>'),
  (1, 'house', '<ipa>haʊs</ipa><posf>n.</posf><explains>a building where people live</explains>'),
  (1, 'i', '<ipa>aɪ</ipa><posf>pron.</posf><explains>the person speaking</explains>'),
  (1, 'is', '<ipa>ɪz</ipa><posf>v.</posf><explains>present form of be</explains>'),
  (1, 'it', '<ipa>ɪt</ipa><posf>pron.</posf><explains>the thing already mentioned</explains>'),
  (1, 'learn', '<ipa>lɜːn</ipa><posf>v.</posf><explains>to get knowledge or a skill</explains>'),
  (1, 'like', '<ipa>laɪk</ipa><posf>v.</posf><explains>to enjoy; to find pleasant</explains>'),
  (1, 'look', '<ipa>lʊk</ipa><posf>v.</posf><explains>to turn your eyes towards something</explains>'),
  (1, 'look at', '<ipa>lʊk æt</ipa><posf>phr. v.</posf><explains>to turn your eyes towards something and see it</explains>'),
  (1, 'lot', '<ipa>lɒt</ipa><posf>n.</posf><explains>a large number or amount</explains>'),
  (1, 'make', '<ipa>meɪk</ipa><posf>v.</posf><explains>to create or produce</explains>'),
  (1, 'morning', '<ipa>ˈmɔːnɪŋ</ipa><posf>n.</posf><explains>the early part of the day</explains>'),
  (1, 'much', '<ipa>mʌtʃ</ipa><posf>adv.</posf><explains>a lot; to a great degree</explains>'),
  (1, 'of', '<ipa>əv</ipa><posf>prep.</posf><explains>belonging to; made from</explains>'),
  (1, 'off', '<ipa>ɒf</ipa><posf>adv.</posf><explains>away from a place or surface</explains>'),
  (1, 'plane', '<ipa>pleɪn</ipa><posf>n.</posf><explains>a flying vehicle with wings and engines</explains>'),
  (1, 'please', '<ipa>pliːz</ipa><posf>adv.</posf><explains>used to ask for something politely</explains>'),
  (1, 'read', '<ipa>riːd</ipa><posf>v.</posf><explains>to look at words and understand them</explains>'),
  (1, 'run', '<ipa>rʌn</ipa><posf>v.</posf><explains>to move fast on foot</explains>'),
  (1, 'school', '<ipa>skuːl</ipa><posf>n.</posf><explains>a place where children learn</explains>'),
  (1, 'sit', '<ipa>sɪt</ipa><posf>v.</posf><explains>to rest on a chair or seat</explains>'),
  (1, 'sit down', '<ipa>sɪt daʊn</ipa><posf>phr. v.</posf><explains>to move from standing to sitting</explains>'),
  (1, 'small', '<ipa>smɔːl</ipa><posf>adj.</posf><explains>little in size</explains>'),
  (1, 'soon', '<ipa>suːn</ipa><posf>adv.</posf><explains>in a short time from now</explains>'),
  (1, 'stop', '<ipa>stɒp</ipa><posf>v.</posf><explains>to no longer move or do something</explains>'),
  (1, 'take', '<ipa>teɪk</ipa><posf>v.</posf><explains>to get hold of something</explains><explains>to carry something somewhere</explains>'),
  (1, 'take off', '<ipa>teɪk ɒf</ipa><posf>phr. v.</posf><explains>(of a plane) to leave the ground and fly</explains><explains>to remove clothes</explains>'),
  (1, 'thank', '<ipa>θæŋk</ipa><posf>v.</posf><explains>to tell someone you are grateful</explains>'),
  (1, 'thank you', '<ipa>θæŋk juː</ipa><posf>phr.</posf><explains>words used to show you are grateful</explains>'),
  (1, 'the', '<ipa>ðə</ipa><posf>art.</posf><explains>used before a noun that is already known</explains>'),
  (1, 'time', '<ipa>taɪm</ipa><posf>n.</posf><explains>what is measured in minutes, hours and days</explains>'),
  (1, 'to', '<ipa>tuː</ipa><posf>prep.</posf><explains>towards; also used before a verb</explains>'),
  (1, 'up', '<ipa>ʌp</ipa><posf>adv.</posf><explains>to or at a higher place</explains>'),
  (1, 'very', '<ipa>ˈveri</ipa><posf>adv.</posf><explains>to a high degree</explains>'),
  (1, 'water', '<ipa>ˈwɔːtə</ipa><posf>n.</posf><explains>the clear liquid in rivers and rain</explains>'),
  (1, 'will', '<ipa>wɪl</ipa><posf>aux.</posf><explains>used to talk about the future</explains>'),
  (1, 'you', '<ipa>juː</ipa><posf>pron.</posf><explains>the person or people being spoken to</explains>');
-- The dictionary words' categories (1..8); a word in several categories counts in its lowest.
INSERT INTO WORD_CATEGORY (WORD_ITEM, CATEGORY) VALUES
  ('a', 1), ('a lot of', 3), ('and', 1), ('apple', 3), ('apply', 5), ('at', 1), ('big', 2), ('book', 2),
  ('cat', 2), ('day', 2), ('dog', 2), ('down', 2), ('eat', 3), ('english', 3), ('every', 2), ('friend', 3),
  ('get', 2), ('get up', 2), ('go', 2), ('good', 2), ('hello', 3), ('home', 2), ('house', 3), ('i', 1),
  ('is', 1), ('it', 1), ('learn', 3), ('like', 2), ('look', 2), ('look at', 2), ('lot', 3), ('make', 3),
  ('morning', 3), ('much', 2), ('of', 1), ('off', 2), ('plane', 3), ('please', 2), ('read', 2), ('read', 4),
  ('run', 3), ('school', 3), ('sit', 2), ('sit down', 2), ('small', 2), ('soon', 3), ('stop', 3), ('take', 2),
  ('take off', 4), ('thank', 2), ('thank you', 1), ('the', 1), ('time', 3), ('to', 1), ('up', 1), ('very', 2),
  ('water', 3), ('will', 2), ('you', 1);
-- Multi-word items for EnTokenizer: the first word, the following words with a trailing '.', and the item.
INSERT INTO EN_TOKEN (W_START, PATTERN, MW_ITEM) VALUES
  ('a', 'lot of.', 'a lot of'),
  ('get', 'up.', 'get up'),
  ('look', 'at.', 'look at'),
  ('sit', 'down.', 'sit down'),
  ('take', 'off.', 'take off'),
  ('thank', 'you.', 'thank you');
