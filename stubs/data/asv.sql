-- Stand-in for the American Standard Version database (asv.sqlite) that the app's real download
-- server hands out; stubs/server/download_server.py builds and serves it. Public-domain text, a sample.
CREATE TABLE books (book_number INTEGER, book_color TEXT, short_name TEXT, long_name TEXT);
CREATE TABLE verses (book_number INTEGER, chapter INTEGER, verse INTEGER, text TEXT,
    verse_text_background TEXT DEFAULT '#ffffffff', verse_text_color TEXT DEFAULT '#ff1c1c1c',
    verse_note TEXT DEFAULT '', verse_read INTEGER DEFAULT 0, verse_favorite INTEGER DEFAULT 0,
    verse_selected INTEGER DEFAULT 0, verse_tag TEXT DEFAULT '');
INSERT INTO books VALUES (1, '#ccccff', 'Gen', 'Genesis');
INSERT INTO books VALUES (19, '#66ff99', 'Ps', 'Psalms');
INSERT INTO books VALUES (43, '#ff6600', 'John', 'John');
INSERT INTO verses (book_number, chapter, verse, text) VALUES
(1, 1, 1, 'In the beginning God created the heavens and the earth.'),
(1, 1, 2, 'And the earth was waste and void; and darkness was upon the face of the deep: and the Spirit of God moved upon the face of the waters.'),
(1, 1, 3, 'And God said, Let there be light: and there was light.'),
(1, 1, 4, 'And God saw the light, that it was good: and God divided the light from the darkness.'),
(1, 1, 5, 'And God called the light Day, and the darkness he called Night. And there was evening and there was morning, one day.'),
(1, 2, 1, 'And the heavens and the earth were finished, and all the host of them.'),
(1, 2, 2, 'And on the seventh day God finished his work which he had made; and he rested on the seventh day from all his work which he had made.'),
(1, 2, 3, 'And God blessed the seventh day, and hallowed it; because that in it he rested from all his work which God had created and made.'),
(19, 1, 1, 'Blessed is the man that walketh not in the counsel of the wicked, Nor standeth in the way of sinners, Nor sitteth in the seat of scoffers:'),
(19, 1, 2, 'But his delight is in the law of Jehovah; And on his law doth he meditate day and night.'),
(19, 1, 3, 'And he shall be like a tree planted by the streams of water, That bringeth forth its fruit in its season, Whose leaf also doth not wither; And whatsoever he doeth shall prosper.'),
(19, 2, 1, 'Why do the nations rage, And the peoples meditate a vain thing?'),
(19, 2, 2, 'The kings of the earth set themselves, And the rulers take counsel together, Against Jehovah, and against his anointed, saying,'),
(19, 2, 3, 'Let us break their bonds asunder, And cast away their cords from us.'),
(43, 1, 1, 'In the beginning was the Word, and the Word was with God, and the Word was God.'),
(43, 1, 2, 'The same was in the beginning with God.'),
(43, 1, 3, 'All things were made through him; and without him was not anything made that hath been made.'),
(43, 1, 4, 'In him was life; and the life was the light of men.'),
(43, 1, 5, 'And the light shineth in the darkness; and the darkness apprehended it not.'),
(43, 2, 1, 'And the third day there was a marriage in Cana of Galilee; and the mother of Jesus was there:'),
(43, 2, 2, 'and Jesus also was bidden, and his disciples, to the marriage.'),
(43, 2, 3, 'And when the wine failed, the mother of Jesus saith unto him, They have no wine.');
